#!/usr/bin/env python3
"""Stand-in for the app's backend (not the real service): a small local server to run the
delegate app against.

It keeps its state in memory, seeded from seed.json beside this file, and answers the calls of
network/ApiService.java as POST /api/<methodName> (form-urlencoded or multipart). The token comes
in the header "Authorization: Bearer <token>", the language in the header "lang" (ar or en).
Uploaded images are saved under the data dir and, like the placeholder, served at /images/<name>.
Activation, password-reset and phone-change codes are printed in the log (stand-in for SMS).

Start:  python3 stubs/backend/server.py [--port 8089] [--data DIR]
Seeded delegate: phone 0500000001, password 123456 (its token "seed-token-1" also works);
0500000002 / 123456 is a delegate that still needs activation.
Python 3 standard library only.
"""
import argparse
import itertools
import json
import math
import mimetypes
import os
import random
import re
import secrets
import struct
import sys
import tempfile
import threading
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PLACEHOLDER = "placeholder.png"

# Texts the server sends, as (Arabic, English).
MSG = {
    "done": ("تم بنجاح", "Done"),
    "unauthorized": ("انتهت الجلسة، يرجى تسجيل الدخول مجددا", "Session expired, please sign in again"),
    "unknown_method": ("طلب غير معروف", "Unknown request"),
    "wrong_login": ("رقم الجوال أو كلمة المرور غير صحيحة", "Wrong phone number or password"),
    "needs_activation": ("الحساب غير مفعل، تم إرسال كود التفعيل إلى جوالك",
                         "Your account is not activated yet; an activation code was sent to your phone"),
    "signed_in": ("تم تسجيل الدخول بنجاح", "Signed in successfully"),
    "registered": ("تم التسجيل بنجاح، أدخل كود التفعيل المرسل إلى جوالك",
                   "Registered; enter the activation code sent to your phone"),
    "phone_taken": ("رقم الجوال مسجل من قبل", "This phone number is already registered"),
    "email_taken": ("البريد الإلكتروني مسجل من قبل", "This e-mail is already registered"),
    "available": ("رقم الجوال والبريد الإلكتروني متاحان", "The phone number and e-mail are available"),
    "wrong_code": ("الكود غير صحيح", "Wrong code"),
    "activated": ("تم تفعيل الحساب بنجاح", "Your account has been activated"),
    "code_sent": ("تم إرسال الكود إلى جوالك", "A code was sent to your phone"),
    "phone_unknown": ("رقم الجوال غير مسجل", "This phone number is not registered"),
    "password_reset": ("تم تغيير كلمة المرور بنجاح", "Your password has been reset"),
    "wrong_old_password": ("كلمة المرور الحالية غير صحيحة", "The current password is wrong"),
    "password_changed": ("تم تغيير كلمة المرور", "Password changed"),
    "logged_out": ("تم تسجيل الخروج", "Signed out"),
    "bad_city": ("اختر مدينة صحيحة", "Choose a valid city"),
    "profile_saved": ("تم حفظ البيانات", "Profile saved"),
    "phone_code_sent": ("تم إرسال كود التأكيد إلى الرقم الجديد", "A confirmation code was sent to the new number"),
    "phone_changed": ("تم تغيير رقم الجوال", "Phone number changed"),
    "suggestion_sent": ("شكرا لك، تم إرسال رسالتك", "Thank you, your message was sent"),
    "status_changed": ("تم تغيير الحالة", "Status changed"),
    "order_not_found": ("الطلب غير موجود", "Order not found"),
    "order_state": ("لا يمكن تنفيذ هذا الإجراء في حالة الطلب الحالية", "This can't be done in the order's current state"),
    "order_accepted": ("تم قبول الطلب", "Order accepted"),
    "order_refused": ("تم رفض الطلب", "Order refused"),
    "order_picked": ("تم استلام الطلب من المتجر", "Order picked up from the store"),
    "order_delivered": ("تم توصيل الطلب إلى العميل", "Order delivered to the client"),
    "bad_type": ("نوع غير معروف", "Unknown type"),
    "product_deleted": ("تم حذف المنتج", "Product removed"),
    "not_found": ("العنصر غير موجود", "Not found"),
    "bad_amount": ("أدخل مبلغا صحيحا", "Enter a valid amount"),
    "wallet_charged": ("تم شحن المحفظة", "Your wallet has been charged"),
    "bank_added": ("تمت إضافة الحساب البنكي", "Bank account added"),
    "bank_saved": ("تم تعديل الحساب البنكي", "Bank account updated"),
    "bank_deleted": ("تم حذف الحساب البنكي", "Bank account deleted"),
    "no_dues": ("لا توجد مستحقات", "There are no dues"),
    "wallet_short": ("رصيد المحفظة غير كاف", "Your wallet balance is not enough"),
    "paid": ("تم السداد من المحفظة", "Paid from your wallet"),
    "transfer_recorded": ("تم استلام التحويل البنكي", "Bank transfer received"),
    "status_0": ("جديد", "New"),
    "status_1": ("تم القبول", "Accepted"),
    "status_2": ("جاهز لدى المتجر", "Ready at the store"),
    "status_3": ("في الطريق إلى العميل", "On the way"),
    "status_4": ("تم التوصيل", "Delivered"),
    "pay_cash": ("الدفع عند الاستلام", "Cash on delivery"),
    "pay_online": ("مدفوع إلكترونيا", "Paid online"),
}

db = {}             # the state, loaded from seed.json
tokens = {}         # token -> delegate id
IMAGES = ""         # folder of served images
LOCK = threading.Lock()
NEXT_ID = itertools.count(1000)
API = {}            # method name -> (handler, needs token)


def log(text):
    print(f"[{datetime.now():%H:%M:%S}] {text}", file=sys.stderr, flush=True)


def new_id():
    return str(next(NEXT_ID))


def find(items, item_id):
    return next((x for x in items if x["id"] == item_id), None)


def fmt(x):
    """Money as the app shows it: 12.5 -> "12.5", 0 -> "0"."""
    return f"{round(float(x), 2):.2f}".rstrip("0").rstrip(".")


def placeholder_png(w=96, h=96, rgb=(0xC8, 0xCC, 0xD0)):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def parse_multipart(body, ctype):
    """Returns ({name: [text, ...]}, {name: [(filename, content type, bytes), ...]})."""
    fields, files = {}, {}
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode())[1:-1]:
        head, _, data = part[2:].partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        head = head.decode("utf-8", "replace")
        name = re.search(r'\bname="([^"]*)"', head)
        if not name:
            continue
        filename = re.search(r'filename="([^"]*)"', head)
        if filename:
            kind = re.search(r"content-type:\s*([^\r\n;]+)", head, re.I)
            files.setdefault(name.group(1), []).append(
                (filename.group(1), kind.group(1).strip() if kind else "", data))
        else:
            fields.setdefault(name.group(1), []).append(data.decode("utf-8", "replace"))
    return fields, files


class Req:
    """One call: its fields, files, language, token and (after the token check) its delegate."""

    def __init__(self, handler, fields, files):
        self.fields, self.files = fields, files
        self.lang = "en" if handler.headers.get("lang", "").lower().startswith("en") else "ar"
        self.host = handler.headers.get("Host") or f"localhost:{handler.server.server_port}"
        auth = handler.headers.get("Authorization", "")
        self.token = auth[7:].strip() if auth.startswith("Bearer ") else auth.strip()
        self.me = None

    def f(self, name):
        values = self.fields.get(name)
        return values[0] if values else ""

    def t(self, key):
        return MSG[key][1 if self.lang == "en" else 0]

    def tr(self, value):
        """A seed text: {"ar": .., "en": ..} or a plain string."""
        return value.get(self.lang, "") if isinstance(value, dict) else (value or "")

    def img(self, name):
        return f"http://{self.host}/images/{name}" if name else ""

    def save(self, form_name):
        """Saves the uploaded files of form_name; returns their image names."""
        names = []
        for filename, kind, data in self.files.get(form_name, []):
            ext = os.path.splitext(filename)[1].lower()
            if ext not in (".png", ".jpg", ".jpeg", ".gif", ".webp"):
                ext = mimetypes.guess_extension(kind) or ".jpg"
            name = secrets.token_hex(8) + ext
            with open(os.path.join(IMAGES, name), "wb") as out:
                out.write(data)
            names.append(name)
        return names


def answer(r, msg="done", data=None, value="1", key="success"):
    out = {"key": key, "value": value, "msg": r.t(msg)}
    if data is not None:
        out["data"] = data
    return out


def fail(r, msg):
    return answer(r, msg, value="0", key="fail")


def api(auth=False):
    def register(fn):
        API[fn.__name__] = (fn, auth)
        return fn
    return register


def send_code(d, purpose, phone):
    code = f"{random.randint(1000, 9999)}"
    d[purpose + "_code"] = code
    log(f"SMS to {phone}: {purpose} code {code}")
    return code


def by_phone(phone):
    return next((d for d in db["delegates"] if d["phone"] == phone), None)


def taken(field, value, but=None):
    return any(d[field].lower() == value.lower() and d is not but for d in db["delegates"])


# ---------- JSON shapes (the models' @SerializedName names) ----------

def user_json(r, d, token=""):
    country, city = find(db["countries"], d["country_id"]), find(db["cities"], d["city_id"])
    return {"id": d["id"], "name": d["name"], "phone": d["phone"], "email": d["email"],
            "lat": d["lat"], "lng": d["lng"],
            "country_id": d["country_id"], "country_title": r.tr(country["title"]) if country else "",
            "city_id": d["city_id"], "city_title": r.tr(city["title"]) if city else "",
            "lang": r.lang, "avatar": r.img(d["avatar"]), "online": d["online"], "token": token}


def place_json(r, p):
    return {"id": p["id"], "name": r.tr(p["title"]), "title": r.tr(p["title"])}


def seller_json(r, s):
    return {"id": s["id"], "store_name": r.tr(s["store_name"]), "logo": r.img(s["logo"]),
            "name": r.tr(s["store_name"]), "rate": s["rate"], "count": s["count"], "phone": s["phone"],
            "title": r.tr(s["branch"]), "branch": r.tr(s["branch"])}


def bank_json(r, b, owner=None):
    return {"acc_name": owner if owner is not None else r.tr(b["acc_name"]), "acc_number": b["acc_number"],
            "bank_name": r.tr(b["bank_name"]), "iban_number": b["iban_number"], "id": b["id"],
            "name": r.tr(b["bank_name"]), "image": r.img(b["image"])}


def item_total(i):
    return (i["price"] + sum(o["price"] * o["count"] for o in i["options"])) * i["qty"]


def totals(o):
    shopping = sum(item_total(i) for i in o["items"])
    tax = shopping * db["settings"]["tax_percent"] / 100
    return shopping, tax, shopping + tax + o["shipping"]


def commission(o):
    return round(totals(o)[2] * db["settings"]["commission_percent"] / 100, 2)


def item_json(r, o, i):
    return {"id": i["id"], "image": r.img(i["image"]), "item_id": i["item_id"], "productorder_id": i["id"],
            "name": r.tr(i["name"]), "optionsTitle": ", ".join(r.tr(p["name"]) for p in i["options"]),
            "options": [{"count": str(p["count"]), "id": p["id"], "price": fmt(p["price"]),
                         "title": r.tr(p["title"]), "name": r.tr(p["name"])} for p in i["options"]],
            "price": fmt(i["price"]), "totalprice": fmt(item_total(i)), "qty": str(i["qty"]),
            "seller_id": o["seller_id"], "cart_id": o["cart_id"], "call_value": "", "call": "",
            "item_status": "1", "status": "1", "count": str(i["qty"]), "group": r.tr(i["group"])}


def order_detail_json(r, o):
    s, c = find(db["sellers"], o["seller_id"]), o["client"]
    return {"id": o["id"], "order_id": o["order_id"],
            "seller": {"store_name": r.tr(s["store_name"]), "phone": s["phone"], "address": r.tr(s["address"]),
                       "lat": s["lat"], "lng": s["lng"]},
            "client": {"address": r.tr(c["address"]), "date": o["date"], "id": c["id"], "lat": c["lat"],
                       "lng": c["lng"], "name": c["name"], "payment": r.t("pay_" + o["payment"]),
                       "phone": c["phone"], "rate": c["rate"], "time": o["time"],
                       "total_price": fmt(totals(o)[2])},
            "items": [item_json(r, o, i) for i in o["items"]], "notes": r.tr(o["notes"]),
            "status": r.t("status_" + o["status"]), "order_status": o["status"],
            "refused": "1" if r.me["id"] in o["refused_by"] else "0"}


# ---------- orders seen by the delegate ----------

def km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(float(lat1)), math.radians(float(lat2))
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(float(lng2) - float(lng1)) / 2) ** 2)
    return 6371 * 2 * math.asin(math.sqrt(a))


def visible(o, me):
    """The delegate's own orders, and new orders not yet taken by any delegate."""
    return o["delegate_id"] == me["id"] or (o["delegate_id"] == "" and o["status"] == "0")


def find_order(r, key):
    return next((o for o in db["orders"] if key in (o["id"], o["order_id"]) and visible(o, r.me)), None)


def dues_of(me):
    return [o for o in db["orders"]
            if o["delegate_id"] == me["id"] and o["status"] == "4" and not o["commission_paid"]]


def record(kind, me, **details):
    entry = dict(kind=kind, delegate_id=me["id"], time=f"{datetime.now():%Y-%m-%d %H:%M}", **details)
    db["records"].append(entry)
    log(f"recorded {entry}")


# ---------- account ----------

def register_answer(r, value, msg, data=None):
    out = {"key": "success", "value": value, "status": value, "msg": r.t(msg)}
    if data is not None:
        out["data"] = data
    return out


@api()
def signIn(r):
    d = by_phone(r.f("phone"))
    if d is None or d["password"] != r.f("password"):
        return register_answer(r, "4", "wrong_login")
    if not d["active"]:
        send_code(d, "activation", d["phone"])
        return register_answer(r, "2", "needs_activation", user_json(r, d))
    token = secrets.token_hex(16)
    tokens[token] = d["id"]
    if r.f("deviceId") and r.f("deviceId") not in d["devices"]:
        d["devices"].append(r.f("deviceId"))
    return register_answer(r, "1", "signed_in", user_json(r, d, token))


@api()
def validRegister(r):
    if taken("phone", r.f("phone")):
        return fail(r, "phone_taken")
    if taken("email", r.f("email")):
        return fail(r, "email_taken")
    return answer(r, "available")


@api()
def signUp(r):
    bad = validRegister(r)
    if bad["key"] != "success":
        return bad
    d = {"id": new_id(), "name": r.f("name"), "phone": r.f("phone"), "email": r.f("email"),
         "password": r.f("password"), "address": r.f("address"), "lat": r.f("lat"), "lng": r.f("lng"),
         "country_id": r.f("countryId"), "city_id": r.f("cityId"), "seller_ids": r.fields.get("sellerIds[]", []),
         "avatar": (r.save("avatar") or [PLACEHOLDER])[0], "id_images": r.save("id_avatar[]"),
         "licence_images": r.save("licence_image[]"), "car_images": r.save("car_front_image[]"),
         "online": 0, "active": False, "wallet": 0, "devices": [r.f("deviceId")] if r.f("deviceId") else [],
         "banks": []}
    db["delegates"].append(d)
    log(f"new delegate {d['id']} {d['phone']}: sellers {d['seller_ids']}, id images {d['id_images']}, "
        f"licence {d['licence_images']}, car {d['car_images']}")
    send_code(d, "activation", d["phone"])
    return register_answer(r, "2", "registered", user_json(r, d))


@api()
def confirmPhone(r):
    d = by_phone(r.f("phone"))
    if d is None or not d.get("activation_code") or d["activation_code"] != r.f("code"):
        return fail(r, "wrong_code")
    d["active"] = True
    del d["activation_code"]
    return answer(r, "activated", user_json(r, d))


@api()
def resendConfirmCode(r):
    d = by_phone(r.f("phone"))
    if d is None:
        return fail(r, "phone_unknown")
    send_code(d, "activation", d["phone"])
    return answer(r, "code_sent")


@api()
def forgetPassword(r):
    d = by_phone(r.f("phone"))
    if d is None:
        return {"key": "fail", "value": "0", "phone": r.f("phone"), "status": "0", "msg": r.t("phone_unknown")}
    send_code(d, "reset", d["phone"])
    return {"key": "success", "value": "1", "phone": d["phone"], "status": "1", "msg": r.t("code_sent")}


@api()
def resetForgetPassword(r):
    d = by_phone(r.f("phone"))
    if d is None or not d.get("reset_code") or d["reset_code"] != r.f("code"):
        return fail(r, "wrong_code")
    d["password"] = r.f("password")
    del d["reset_code"]
    return answer(r, "password_reset")


@api(auth=True)
def changePassword(r):
    if r.me["password"] != r.f("oldPassword"):
        return fail(r, "wrong_old_password")
    r.me["password"] = r.f("newPassword")
    return answer(r, "password_changed")


@api(auth=True)
def logout(r):
    if r.f("deviceId") in r.me["devices"]:
        r.me["devices"].remove(r.f("deviceId"))
    tokens.pop(r.token, None)
    return answer(r, "logged_out")


def update_profile(r, avatar):
    me, phone, email = r.me, r.f("phone"), r.f("email")
    if phone != me["phone"] and taken("phone", phone, me):
        return fail(r, "phone_taken")
    if taken("email", email, me):
        return fail(r, "email_taken")
    city = find(db["cities"], r.f("cityId"))
    if city is None or city["country_id"] != r.f("countryId"):
        return fail(r, "bad_city")
    me.update(name=r.f("name") or me["name"], email=email, country_id=city["country_id"], city_id=city["id"])
    if avatar:
        me["avatar"] = avatar[0]
    if phone != me["phone"]:
        me["pending_phone"] = phone
        send_code(me, "phone", phone)
        return answer(r, "phone_code_sent", user_json(r, me, r.token), value="2")
    return answer(r, "profile_saved", user_json(r, me, r.token))


@api(auth=True)
def updateProfileWithoutAvatar(r):
    return update_profile(r, [])


@api(auth=True)
def updateProfileWithAvatar(r):
    return update_profile(r, r.save("avatar"))


@api(auth=True)
def confirmReplacePhone(r):
    me = r.me
    if not me.get("phone_code") or me["phone_code"] != r.f("code"):
        return fail(r, "wrong_code")
    if taken("phone", me["pending_phone"], me):
        return fail(r, "phone_taken")
    me["phone"] = me.pop("pending_phone")
    del me["phone_code"]
    return answer(r, "phone_changed", user_json(r, me, r.token))


# ---------- places, texts ----------

@api()
def getCountries(r):
    return answer(r, data=[place_json(r, c) for c in db["countries"]])


@api()
def getCityOfCountries(r):
    return answer(r, data=[place_json(r, c) for c in db["cities"] if c["country_id"] == r.f("countryId")])


@api()
def getRelatedSeller(r):
    city = find(db["cities"], r.f("cityId"))
    sellers = [s for s in db["sellers"]
               if city and city["country_id"] == r.f("countryId") and s["city_id"] == city["id"]]
    return answer(r, data=[seller_json(r, s) for s in sellers])


@api()
def agreements(r):
    return answer(r, data={"terms": r.tr(db["terms"])})


@api()
def policy(r):
    return answer(r, data={"logo": r.img(db["policy"]["logo"]), "policy": r.tr(db["policy"]["text"])})


@api()
def contactUs(r):
    return answer(r, data=db["contact"])


@api()
def suggestions(r):
    db["suggestions"].append({"title": r.f("title"), "phone": r.f("phone"), "details": r.f("details"),
                              "time": f"{datetime.now():%Y-%m-%d %H:%M}"})
    log(f"suggestion from {r.f('phone')}: {r.f('title')}")
    return answer(r, "suggestion_sent")


@api(auth=True)
def notifications(r):
    return answer(r, data=[{"avatar": r.img(n["avatar"]), "content": r.tr(n["content"]), "created_at": n["created_at"],
                            "order_id": n["order_id"], "id": n["id"], "name": r.tr(n["name"]), "type": n["type"]}
                           for n in db["notifications"] if n["delegate_id"] == r.me["id"]])


# ---------- home and orders ----------

@api(auth=True)
def delegateHome(r):
    me, near = r.me, []
    if me["online"]:
        for o in db["orders"]:
            s = find(db["sellers"], o["seller_id"])
            if (o["status"] == "0" and visible(o, me) and me["id"] not in o["refused_by"]
                    and km(me["lat"], me["lng"], s["lat"], s["lng"]) <= db["settings"]["near_km"]):
                near.append({"lat": s["lat"], "lng": s["lng"], "order_id": o["order_id"]})
    count = sum(1 for n in db["notifications"] if n["delegate_id"] == me["id"])
    return answer(r, data={"orders": near,
                           "commercial": {"image": r.img(db["ad"]["image"]), "text": r.tr(db["ad"]["text"])},
                           "notifications": str(count), "notify": me["online"]})


@api(auth=True)
def changeDelegateStatus(r):
    r.me["online"] = 0 if r.me["online"] else 1
    return answer(r, "status_changed", r.me["online"])


@api(auth=True)
def delegateOrders(r):
    return answer(r, data=[{"date": o["date"], "id": o["id"], "ord_id": o["id"], "order_id": o["order_id"],
                            "order_status": o["status"], "status": r.t("status_" + o["status"]),
                            "totalPrice": fmt(totals(o)[2])}
                           for o in db["orders"] if o["delegate_id"] == r.me["id"]])


@api(auth=True)
def delegateOrderDetails(r):
    o = find_order(r, r.f("orderId"))
    return answer(r, data=order_detail_json(r, o)) if o else fail(r, "order_not_found")


@api(auth=True)
def delegateAccept(r):
    o = find_order(r, r.f("orderId"))
    if o is None:
        return fail(r, "order_not_found")
    if o["status"] != "0" or r.me["id"] in o["refused_by"]:
        return fail(r, "order_state")
    if r.f("type") == "accept":
        o["delegate_id"], o["status"] = r.me["id"], "1"
        return answer(r, "order_accepted")
    if r.f("type") == "refused":
        o["refused_by"].append(r.me["id"])
        o["delegate_id"] = ""   # back to the delegates near it
        return answer(r, "order_refused")
    return fail(r, "bad_type")


def move_order(r, before, after, msg):
    o = find_order(r, r.f("orderId"))
    if o is None or o["delegate_id"] != r.me["id"]:
        return fail(r, "order_not_found")
    if o["status"] not in before:
        return fail(r, "order_state")
    o["status"] = after
    return answer(r, msg)


@api(auth=True)
def delegatePickOrder(r):
    return move_order(r, ("1", "2"), "3", "order_picked")


@api(auth=True)
def delegateDeliveredOrder(r):
    return move_order(r, ("3",), "4", "order_delivered")


@api(auth=True)
def orderBill(r):
    o = find_order(r, r.f("orderId"))
    if o is None:
        return fail(r, "order_not_found")
    s = find(db["sellers"], o["seller_id"])
    shopping, tax, total = totals(o)
    return answer(r, data={"bill_date": o["date"], "bill_number": "B-" + o["order_id"], "delivery_time": o["time"],
                           "item_count": str(len(o["items"])), "order_time": o["order_time"],
                           "payment_type": r.t("pay_" + o["payment"]), "shipping_price": fmt(o["shipping"]),
                           "shopping_value": fmt(shopping), "tax": fmt(tax), "tax_number": s["tax_number"],
                           "total_amount": fmt(total), "total_price": fmt(shopping), "seller": seller_json(r, s),
                           "items": [item_json(r, o, i) for i in o["items"]]})


@api(auth=True)
def deleteProduct(r):
    for o in db["orders"]:
        if o["delegate_id"] == r.me["id"] and o["cart_id"] == r.f("cartId") and o["status"] in ("0", "1", "2"):
            item = find(o["items"], r.f("itemId"))
            if item:
                o["items"].remove(item)
                return answer(r, "product_deleted")
    return fail(r, "not_found")


# ---------- banks ----------

@api()
def getBanks(r):
    return answer(r, data=[bank_json(r, b) for b in db["banks"] if b["country_id"] == r.f("countryId")])


@api(auth=True)
def delegateBanks(r):
    return answer(r, data=[bank_json(r, b, r.me["name"]) for b in r.me["banks"]])


def save_bank(r, bank, image):
    bank.update(bank_name=r.f("bankName"), acc_number=r.f("accNumber"), iban_number=r.f("ibanNumber"))
    if image:
        bank["image"] = image[0]


@api(auth=True)
def addBankAccount(r):
    bank = {"id": new_id(), "image": PLACEHOLDER}
    save_bank(r, bank, r.save("image"))
    r.me["banks"].append(bank)
    return answer(r, "bank_added")


@api(auth=True)
def editBank(r):
    bank = find(r.me["banks"], r.f("bankId"))
    if bank is None:
        return fail(r, "not_found")
    save_bank(r, bank, [])
    return answer(r, "bank_saved")


@api(auth=True)
def editBankWithImage(r):
    bank = find(r.me["banks"], r.f("bankId"))
    if bank is None:
        return fail(r, "not_found")
    save_bank(r, bank, r.save("image"))
    return answer(r, "bank_saved")


@api(auth=True)
def deleteBank(r):
    bank = find(r.me["banks"], r.f("bankId"))
    if bank is None:
        return fail(r, "not_found")
    r.me["banks"].remove(bank)
    return answer(r, "bank_deleted")


# ---------- wallet and dues ----------

@api(auth=True)
def getWallet(r):
    return answer(r, data=fmt(r.me["wallet"]))


@api(auth=True)
def chargeWallet(r):
    try:
        amount = float(r.f("amount"))
    except ValueError:
        amount = 0
    if not amount > 0:
        return fail(r, "bad_amount")
    r.me["wallet"] = round(r.me["wallet"] + amount, 2)
    record("wallet charge", r.me, amount=fmt(amount), bank=r.f("bankName"), owner=r.f("accountOwnerName"),
           account=r.f("accountNumber"), receipt=r.save("image"))
    return answer(r, "wallet_charged")


@api(auth=True)
def delegateFinancial(r):
    done = [o for o in db["orders"] if o["delegate_id"] == r.me["id"] and o["status"] == "4"]
    dues = dues_of(r.me)
    return answer(r, data={"total_orders_price": fmt(sum(totals(o)[2] for o in done)),
                           "total_outcome": fmt(sum(commission(o) for o in dues)),
                           "orders": [{"id": o["id"], "order_id": o["order_id"], "price": fmt(totals(o)[2]),
                                       "commission": fmt(commission(o)),
                                       "commission_number": fmt(commission(o))} for o in dues]})


def pay(r, dues, by_wallet):
    if not dues:
        return fail(r, "no_dues")
    amount = round(sum(commission(o) for o in dues), 2)
    if by_wallet:
        if r.me["wallet"] < amount:
            return fail(r, "wallet_short")
        r.me["wallet"] = round(r.me["wallet"] - amount, 2)
    for o in dues:
        o["commission_paid"] = True
    if by_wallet:
        record("dues paid by wallet", r.me, amount=fmt(amount), orders=[o["order_id"] for o in dues])
        return answer(r, "paid")
    record("dues paid by bank", r.me, amount=fmt(amount), stated_amount=r.f("amount"),
           orders=[o["order_id"] for o in dues], bank=r.f("bankName"), owner=r.f("accountOwnerName"),
           account=r.f("accountNumber"), receipt=r.save("image"))
    return answer(r, "transfer_recorded")


def single_due(r):
    return [o for o in dues_of(r.me) if r.f("orderId") in (o["id"], o["order_id"])]


@api(auth=True)
def payAllFinancialWallet(r):
    return pay(r, dues_of(r.me), True)


@api(auth=True)
def paySingleFinancialWallet(r):
    return pay(r, single_due(r), True)


@api(auth=True)
def payAllFinancialBank(r):
    return pay(r, dues_of(r.me), False)


@api(auth=True)
def paySingleFinancialBank(r):
    return pay(r, single_due(r), False)


# ---------- HTTP ----------

class Handler(BaseHTTPRequestHandler):
    def send_body(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send_body(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"),
                       "application/json; charset=utf-8")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/form-data"):
            fields, files = parse_multipart(body, ctype)
        else:
            fields, files = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True), {}
        r = Req(self, fields, files)
        m = re.fullmatch(r"/api/(\w+)", self.path.split("?")[0])
        if not m or m.group(1) not in API:
            return self.send_json(fail(r, "unknown_method"), 404)
        handler, needs_token = API[m.group(1)]
        with LOCK:
            r.me = find(db["delegates"], tokens.get(r.token, "")) if needs_token else None
            out = fail(r, "unauthorized") if needs_token and r.me is None else handler(r)
        self.send_json(out)

    def do_GET(self):
        m = re.fullmatch(r"/images/(\w[\w.-]*)", self.path.split("?")[0])
        path = os.path.join(IMAGES, m.group(1)) if m else ""
        if not m or not os.path.isfile(path):
            return self.send_body(404, b"not found", "text/plain")
        with open(path, "rb") as image:
            self.send_body(200, image.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")

    def log_message(self, fmt_, *args):
        log(f"{self.address_string()} {fmt_ % args}")


def main():
    global IMAGES
    parser = argparse.ArgumentParser(description="Stand-in for the delegate app's backend")
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--data", help="folder for uploaded images (default: a new temp folder)")
    args = parser.parse_args()
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as seed:
        db.update(json.load(seed))
    db.update(records=[], suggestions=[])
    for d in db["delegates"]:
        for token in d.pop("tokens", []):
            tokens[token] = d["id"]
    IMAGES = os.path.join(args.data or tempfile.mkdtemp(prefix="shamel-backend-"), "images")
    os.makedirs(IMAGES, exist_ok=True)
    with open(os.path.join(IMAGES, PLACEHOLDER), "wb") as out:
        out.write(placeholder_png())
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    log(f"backend stand-in on http://localhost:{args.port}/api/ (images in {IMAGES})")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

#!/usr/bin/env bash
# Starts the program here: the backend stand-in (stubs/backend) on localhost, then the app's launcher,
# SplashActivity, under Robolectric (the app's Android host on this machine). Prints the screen that follows the splash.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
python3 stubs/backend/server.py --port "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/localhost/"$port") 2>/dev/null && break; sleep 0.2; done
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dshamel.baseUrl="http://localhost:$port/api/" \
  | grep -E "^(APP|\[ERROR\]|Tests run)" || true

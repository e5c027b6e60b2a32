#!/usr/bin/env bash
# Runs a command (e.g. `mvn -B test`) while the events server's replacement (EventsServer.java)
# listens on 127.0.0.1:443; its output, with the print reports it recorded, goes to server.log.
# The JVM of the tests reaches it under events.example through the hosts file and events.p12
# given in pom.xml's surefire argLine.
set -euo pipefail
dir=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$dir/events.p12" ]; then
  keytool -genkeypair -alias events -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=events.example" -ext "SAN=dns:events.example" -storetype PKCS12 \
    -keystore "$dir/events.p12" -storepass changeit -keypass changeit -noprompt
fi
rm -f "$dir/server.log"
(cd "$dir" && exec java EventsServer.java > server.log 2>&1) &
pid=$!
trap 'kill "$pid" 2>/dev/null || true' EXIT
for _ in $(seq 150); do
  grep -q '^ready' "$dir/server.log" 2>/dev/null && break
  kill -0 "$pid" 2>/dev/null || { cat "$dir/server.log"; exit 1; }
  sleep 0.2
done
grep -q '^ready' "$dir/server.log" || { echo "events server did not start"; exit 1; }
"$@"

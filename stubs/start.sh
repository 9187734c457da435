#!/bin/bash
# Starts the program: the tracking-server stand-in on a free loopback port (its URL is printed: type it as
# the custom server on the login screen), then the device stand-in, which reads commands from standard input.
# Builds first when nothing is built yet (or with --build). SERVER_PORT=N picks the server's port.
set -e
cd "$(dirname "$0")/.."
if [ "$1" = "--build" ] || [ ! -f stubs/device/target/classpath.txt ]; then
    mvn -q install -DskipTests < /dev/null
fi
log=$(mktemp /tmp/server-stand-in.XXXXXX.log)
java -Djava.awt.headless=true -cp "stubs/server/target/classes:$(cat stubs/server/target/classpath.txt)" server.TrackingServer "${SERVER_PORT:-0}" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening "$log" && break; sleep 0.1; done
head -1 "$log"
echo "(server log: $log)"
java -Xmx3g --add-opens=java.base/java.io=ALL-UNNAMED -cp "stubs/device/target/classes:$(cat stubs/device/target/classpath.txt)" \
    -Drobolectric.usePreinstrumentedJars=false -Drobolectric.useRealSpinnerSelection=true device.Main

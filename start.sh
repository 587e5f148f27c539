#!/usr/bin/env bash
# Starts the feed server stand-in on 127.0.0.1 and Reader (target/reader.jad) in MicroEmulator's window.
# The JVM proxy setting sends the app's own server addresses to the stand-in. Build first:
#   mvn -q package -DskipTests
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
# The stand-in's accounts live beside the phone's record stores, so the two stay in step.
STATE=${STATE:-$HOME/.microemulator/reader-server}
mkdir -p "$STATE"
CP="target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" FeedServer "$PORT" "$STATE" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
# The system class loader, not MicroEmulator's suite loader: that one swaps in a Timer whose
# repeating tasks can't be cancelled, so lists would never stop scrolling back to the top.
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dsms.outbox="$STATE/outbox.txt" \
	-cp "target/reader.jar:$CP" org.microemu.app.Main --appclassloader system --propertiesjad target/reader.jad Reader

#!/usr/bin/env bash
# Starts the stand-in backend of stubs/ on 127.0.0.1:8765, runs the example app against it in
# Robolectric, then stops the backend. Lines from the backend start with [backend], the app's
# with [app].
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/BackendStub.java 8765 stubs &
backend=$!
trap 'kill $backend' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null; do sleep 0.2; done
mvn -B -q -Dstyle.color=never -Prun-example -pl example -am verify -DskipTests

#!/usr/bin/env bash
# The start command: builds, then starts the app in Robolectric (see README for the arguments).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
exec java -Drobolectric.logging=stdout -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  com.oplus.audiomonitor.Start "$@"

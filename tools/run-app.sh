#!/bin/sh
# Starts the app in Robolectric (see src/test/java/com/zallavan/sdk/demo/runner/AppRunner.java):
#   tools/run-app.sh [--activity CLASS] [--type TYPE] [--extra key=value]... [--input FILE]
# Actions are read one a line from standard input, or from FILE.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile >&2
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/runner.classpath >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/runner.classpath)" \
  com.zallavan.sdk.demo.runner.AppRunner "$@"

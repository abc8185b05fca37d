#!/usr/bin/env bash
# Starts the app under Robolectric (see README): builds it, then runs AppStart, which launches
# AppActivity and reads the script's bridge calls from standard input, one a line.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/classpath.txt < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.cocos2dx.javascript.AppStart

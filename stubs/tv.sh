#!/usr/bin/env bash
# Builds the app and starts the TV stand-in (stubs/tv/standins/Tv.kt): it reads remote commands on
# standard input and prints the screen after each. Pass --behind to begin behind the licence check.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" standins.TvKt "$@"

#!/usr/bin/env bash
# Builds the plug-in if needed, then starts it in the stand-in Paper server (stubs/) over a server
# folder (default: server/) whose plugins/ gets the built NoMoreConfigHell jar.
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
JAR=plugin/target/NoMoreConfigHell-1.3.0.jar
if [ ! -f "$JAR" ] || [ -n "$(find pom.xml plugin/pom.xml stubs/pom.xml stubs/src src/main -newer "$JAR" -print -quit)" ]; then
    mvn -B -q package -DskipTests >&2
    touch "$JAR"
fi
SERVER=${1:-server}
mkdir -p "$SERVER/plugins"
cp "$JAR" "$SERVER/plugins/"
exec java -cp "stubs/target/paper-api-standin.jar:stubs/target/lib/*" standin.ServerMain "$SERVER"

#!/usr/bin/env bash
# Builds the MIDlet jar, starts the server stand-ins of stubs/ on a port of this machine and opens
# the jar in MicroEmulator's window, with the JVM's proxy setting pointed at that port.
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.classpath
java stubs/Servers.java "$port" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$(cat target/emulator.classpath)" \
  org.microemu.app.Main --appclasspath target/sm_midlet-1.0.0.jar --propertiesjad sm_midlet.jad sm_midlet

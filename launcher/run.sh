#!/bin/bash
# Starts Share Media: Equinox on the plug-ins that "mvn package" gathered in launcher/target/plugins.
# The data (settings, libraries, workbench layout) go to $SHAREMEDIA_HOME, ~/.sharemedia by default.
set -e
here=$(cd "$(dirname "$0")" && pwd)
plugins=$here/target/plugins
home=${SHAREMEDIA_HOME:-$HOME/.sharemedia}
conf=$home/configuration
mkdir -p "$conf"
[ -d "$plugins" ] || (cd "$here/.." && mvn -q -B package -DskipTests)

"$here/configure.sh" "$conf"
exec java -Dosgi.framework="file:$(ls "$plugins"/org.eclipse.osgi-*.jar)" -Dsharemedia.home="$home" \
	-Dlog4j.configuration="file:$here/log4j.properties" $SHAREMEDIA_JAVA_OPTS -jar "$plugins"/org.eclipse.equinox.launcher-*.jar \
	-configuration "$conf" -data "$home/workspace" -consoleLog -clean -nosplash "$@"

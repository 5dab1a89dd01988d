#!/bin/bash
# Writes the Equinox configuration of Share Media in $1/config.ini: every bundle that "mvn package"
# gathered in launcher/target/plugins. run.sh and the tests start Equinox on it.
set -e
here=$(cd "$(dirname "$0")" && pwd)
plugins=$here/target/plugins
conf=$1
mkdir -p "$conf"

# org.eclipse.e4.ui.css.core needs a bundle org.apache.batik.css; one is made of the batik jars.
batik=$plugins/org.apache.batik.css.jar
if [ ! -f "$batik" ]; then
	tmp=$(mktemp -d)
	mkdir -p "$tmp/lib" "$tmp/META-INF"
	cp "$plugins"/batik-*.jar "$plugins"/xmlgraphics-commons-*.jar "$plugins"/xml-apis-ext-*.jar "$tmp/lib/"
	cp=$(cd "$tmp" && ls lib/*.jar | paste -sd, -)
	pkgs=$(for j in "$tmp"/lib/batik-*.jar; do unzip -Z1 "$j"; done | grep '^org/apache/batik/.*\.class$' | sed 's|/[^/]*$||; s|/|.|g' | sort -u | sed 's/$/;version="1.17"/' | paste -sd, -)
	sac=$(unzip -Z1 "$tmp"/lib/xml-apis-ext-*.jar | grep '^org/w3c/css/sac/.*\.class$' | sed 's|/[^/]*$||; s|/|.|g' | sort -u | sed 's/$/;version="1.3.0"/' | paste -sd, -)
	{
		echo "Manifest-Version: 1.0"
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: org.apache.batik.css"
		echo "Bundle-Version: 1.17.0"
		echo "Bundle-ClassPath: .,$cp" | fold -w 70 | sed '2,$s/^/ /'
		echo "Export-Package: $pkgs,$sac" | fold -w 70 | sed '2,$s/^/ /'
	} > "$tmp/manifest"
	(cd "$tmp" && jar cfm "$batik" manifest lib)
	rm -rf "$tmp"
fi

bundles=
for jar in "$plugins"/*.jar; do
	case $(basename "$jar") in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; esac
	unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' || continue
	case $(basename "$jar") in
		org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
		org.eclipse.core.runtime-*) start=@4:start ;;
		*) start= ;;
	esac
	bundles="$bundles,reference:file:$jar$start"
done
cat > "$conf/config.ini" <<INI
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.midatra.application
eclipse.product=org.midatra.product
org.osgi.framework.system.packages.extra=javax.servlet,javax.servlet.http,javax.servlet.jsp,org.jdom,org.jdom.input,org.apache.commons.beanutils
INI

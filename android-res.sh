#!/usr/bin/env bash
# The app's resources (R also for com.mopub.rateus and com.facebook.adds). Run by Maven (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin copied the AARs to target/aars and target/test-aars.
# Unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs
# into target/test-classes), runs aapt v1 to make R.java for the app and every library
# package plus a resource apk, and writes the test_config.properties Robolectric reads.
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
T=target APP_PKG=com.phonebells.ringtone.ringtonemaker
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "need aapt + $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
unpack() { # $1 = aar, $2 = where its classes go
  local d=$T/aar/$(basename "$1" .aar) j p
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$d/res" ]; then   # aapt v1 does not know the aapt2-era <id name=".."/> tag
    sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    # aapt v1 wants @+id for ids referenced before they are declared (aapt2 does not)
    sed -i 's#"@id/#"@+id/#g' "$d"/res/layout*/*.xml 2>/dev/null || true
    res+=("$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  return 0
}
# Precedence (aapt v1: first -S wins): app, then AARs, old support libs
# (com.android.support / android.arch, pulled in by material-dialogs) last.
old='/\(com\.android\.support\|android\.arch\)\.'
for a in $(ls $T/aars/*.aar | grep -v "$old") $(ls $T/aars/*.aar | grep "$old"); do
  unpack "$a" $T/classes
done
for a in $(ls $T/test-aars/*.aar 2>/dev/null); do unpack "$a" $T/test-classes; done

# aapt v1 rejects an <attr> with a format/enum/flags that a second library defines
# again (androidx vs support libs): keep the first, make later ones plain references.
python3 - src/main/res "${res[@]}" <<'PY'
import glob, sys, xml.etree.ElementTree as ET
seen = set()
for resdir in sys.argv[1:]:
    mine = set()
    for f in sorted(glob.glob(resdir + '/values*/*.xml')):
        tree = ET.parse(f); root = tree.getroot(); changed = False
        for parent in [root] + root.findall('declare-styleable'):
            for a in list(parent.findall('attr')):
                n = a.get('name', '')
                if a.get('format') is None and len(a) == 0:
                    continue
                if n.startswith('android:'):   # aapt v1: cannot redefine framework attrs
                    changed = True; a.attrib.pop('format', None)
                    for c in list(a): a.remove(c)
                    continue
                if n not in seen:
                    mine.add(n); continue
                changed = True
                if parent is root:
                    root.remove(a)
                else:
                    a.attrib.pop('format', None); a.text = None
                    for c in list(a): a.remove(c)
        if changed and resdir != sys.argv[1]:   # never rewrite the app's own res
            tree.write(f, encoding='utf-8', xml_declaration=True)
    seen |= mine
PY

extra=$(printf '%s\n' "${pkgs[@]}" com.mopub.rateus com.facebook.adds | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' "${res[@]}") \
  -I "$FW" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

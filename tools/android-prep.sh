#!/usr/bin/env bash
# android-prep.sh TARGET MANIFEST APP_RES
#   TARGET/aar-files/*.aar   (copied there by maven-dependency-plugin copy-dependencies)
# makes
#   TARGET/aar/<name>/...            each AAR unpacked
#   TARGET/classes/                  + every AAR's classes.jar and libs/*.jar
#   TARGET/aapt/gen/<pkg>/R.java     R of every library package (app's own R is deleted: src has a fixed one)
#   TARGET/aapt/resources.ap_        binary manifest + resources.arsc + res/ (Robolectric's android_resource_apk)
set -euo pipefail
TARGET=$1; MANIFEST=$2; APP_RES=$3   # env: MIN_SDK (24), TARGET_SDK (34), AAPT, FRAMEWORK_RES
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$TARGET/aar; CLASSES=$TARGET/classes; OUT=$TARGET/aapt
rm -rf "$AARS" "$OUT"; mkdir -p "$AARS" "$CLASSES" "$OUT/gen"

# 1. unpack AARs, merge their classes
for f in "$TARGET"/aar-files/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$CLASSES"
  done
done
rm -rf "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.DSA "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/MANIFEST.MF \
       "$CLASSES"/META-INF/versions "$CLASSES"/module-info.class
# Kotlin finds top-level functions through META-INF/<module>.kotlin_module: two libraries with
# the same module name would overwrite each other in the merged dir. Fail loudly if that happens.
dups=$(for d in "$AARS"/*/; do [ -f "$d/classes.jar" ] && unzip -Z1 "$d/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null; done | sort | uniq -d)
[ -z "$dups" ] || { echo "duplicate kotlin_module names: $dups" >&2; exit 1; }

# aapt1 predates the <id name="x"/> shorthand that newer AARs use: rewrite to <item type="id" .../>
for f in "$AARS"/*/res/values*/*.xml; do
  [ -f "$f" ] && grep -q '<id ' "$f" && sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

# Debian's framework-res.apk is Android 10 (API 29): drop library references to newer android:
# attributes (today only android:lStar, API 31, in androidx.core's ColorStateListItem), else aapt fails.
"$AAPT" dump resources "$FRAMEWORK_RES" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z_]+' \
  | sed 's#.*/##' | sort -u > "$OUT/framework-attrs.txt"
python3 - "$OUT/framework-attrs.txt" "$AARS" <<'PY'
import glob, re, sys
known = set(open(sys.argv[1]).read().split())
for f in glob.glob(sys.argv[2] + '/*/res/*/*.xml'):
    s = open(f, encoding='utf-8').read()
    new_attrs = set(re.findall(r'(?:name="android:|\s android:)([A-Za-z_]+)', s)) - known
    if not new_attrs:
        continue
    t = s
    for a in new_attrs:
        t = re.sub(r'\s*<attr name="android:%s"\s*/>' % a, '', t)                      # in declare-styleable
        t = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % a, '', t)               # in style
        t = re.sub(r'\s+android:%s="[^"]*"' % a, '', t)                                # as XML attribute
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
        print('android-prep: dropped android:%s from %s' % (','.join(sorted(new_attrs)), f))
PY

# 2. aapt: app res first (wins), then every AAR's res as overlay
args=(-S "$APP_RES"); pkgs=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  # a library needs its own R class if its R.txt is non-empty
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${args[@]}" -I "$FRAMEWORK_RES" \
  --min-sdk-version "${MIN_SDK:-24}" --target-sdk-version "${TARGET_SDK:-34}" \
  -J "$OUT/gen" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
# the app's R is checked in (src/main/java/com/obdavo/oxcam/R.java) with fixed ids: drop aapt's copy
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$OUT/gen/${app_pkg//.//}/R.java"
echo "android-prep: $(ls "$AARS" | wc -l) AARs, R for: $extra"

#!/usr/bin/env bash
# Android resource step for a Maven build without Gradle / Android SDK.
# Called by maven-antrun-plugin in phase generate-sources:  android-res.sh <basedir> <build dir>
#  1. explodes every AAR that maven-dependency-plugin copied to <build>/aar-files (and test-aar-files)
#  2. puts their classes.jar (+ libs/*.jar) into <build>/classes (resp. test-classes) so that
#     kotlinc, javac and surefire see them (output dirs are always on those classpaths)
#  3. writes <build>/android/res-app/values/public.xml from the committed R.java files, so aapt
#     gives those names exactly the committed ids (only the names that the resources define)
#  4. runs aapt v1 (Debian package 'aapt') against API 29 framework-res.apk, app res first,
#     then each AAR's res/ as an overlay; R.java for every library package -> <build>/generated-sources/android-r
#     (the packages that have a committed R.java are skipped / deleted)
#  5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/android; GEN=$T/generated-sources/android-r
SRC=$BASE/src/main/java; MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$A" "$GEN"; mkdir -p "$A/aars" "$A/test-aars" "$A/res-app" "$GEN" "$T/classes" "$T/test-classes"

# unzip is much faster than one `jar xf` JVM per archive; jar (always there with a JDK) is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi
explode() { # explode <dir of .aar files> <dest dir> <classes dir>
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$2/$(basename "$aar" .aar)"; mkdir -p "$d"; x "$aar" "$d"
    # AAR values were written for aapt2; make them digestible for aapt v1:
    #  <id name="x"/> -> <item type="id" name="x"/>;  no format= on android: attrs inside declare-styleable
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"/>##g' {} +
    # aapt v1 does not see forward @id/x references to ids declared later by @+id/x in an overlay:
    # declare every @+id of the AAR in a values file (minus those already declared there)
    if [ -d "$d/res" ]; then
      grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" | sed 's#@+id/##' | sort -u > "$d/plus-ids.txt" || true
      grep -rhoE '<item [^>]*type="id"[^>]*>|<item [^>]*name="[^"]*"[^>]*type="id"' "$d/res"/values* 2>/dev/null \
        | grep -oE 'name="[^"]*"' | cut -d'"' -f2 | sort -u > "$d/declared-ids.txt" || true
      mkdir -p "$d/res/values"
      { echo '<resources>'; comm -23 "$d/plus-ids.txt" "$d/declared-ids.txt" | sed 's#.*#  <item type="id" name="&"/>#'
        echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && x "$j" "$3"
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
explode "$T/aar-files" "$A/aars" "$T/classes"
explode "$T/test-aar-files" "$A/test-aars" "$T/test-classes"

# app res (may be absent) + public.xml generated from the committed R.java files
[ -d "$BASE/src/main/res" ] && cp -r "$BASE/src/main/res/." "$A/res-app/"
mkdir -p "$A/res-app/values"
COMMITTED_R=$(find "$SRC" -name R.java | sort)
# aapt v1 aborts ("First type is not attr!") unless attr is type 0x01. If the committed ids put another
# type at 0x01 (here anim=0x7f01..., attr=0x7f04...), pin the two types swapped for aapt and swap
# them back afterwards in resources.ap_ and in the generated R.java (tools/SwapResTypes.java).
rtypes() { awk '/static final class [a-z]+/ { for (i=1;i<=NF;i++) if ($i=="class") type=$(i+1) }
  /public static (final )?int [A-Za-z0-9_]+ *= *-?[0-9]+;/ && type!="styleable" {
    line=$0; gsub(/=/," = ",line); gsub(/;/," ",line); n=split(line,f," ")
    for (i=1;i<n;i++) if (f[i]=="int") { name=f[i+1]; id=f[i+3] }
    print type, name, id }' $COMMITTED_R; }
ATTR_T=$(rtypes | awk '$1=="attr" && !t { t=int($3/65536)%256 } END { if (t) print t }')
SWAP=""; [ -n "$ATTR_T" ] && [ "$ATTR_T" != 1 ] && SWAP=$ATTR_T
# packages that have a committed R.java: aapt must not generate (duplicate) them
committed_pkgs=" "
for r in $COMMITTED_R; do committed_pkgs+="$(dirname "${r#$SRC/}" | tr / .) "; done
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)

S_ARGS=(-S "$A/res-app"); PKGS=()
for d in "$A"/aars/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -s "$d/R.txt" ] || continue   # no resources -> code has no R references, no R class needed
  case "$committed_pkgs" in *" $p "*) ;; *) [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p");; esac
done
# pin only the committed names that the resources define: a first aapt pass (no public.xml) lists them
mkdir -p "$A/pass1"
"$AAPT" package -f --auto-add-overlay --non-constant-id -M "$MANIFEST" -I "$FW" "${S_ARGS[@]}" \
  --output-text-symbols "$A/pass1" -J "$A/pass1" >/dev/null
awk '$2 != "styleable" { print $2, $3 }' "$A/pass1/R.txt" | sort -u > "$A/defined.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  rtypes | awk -v swap="$SWAP" 'FILENAME != "-" { defined[$1 " " $2] = 1; next }
    { type=$1; name=$2; id=$3; t=int(id/65536)%256
      if (type != "id" && !((type " " name) in defined)) next
      if (swap != "" && t == 1) id = id + (swap-1)*65536
      else if (swap != "" && t == swap) id = id - (swap-1)*65536
      if (type=="style") gsub(/_/,".",name)
      printf "  <public type=\"%s\" name=\"%s\" id=\"%d\"/>\n", type, name, id
      # ids that only exist as @+id in layouts are unknown when aapt checks public.xml: declare them
      if (type=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", name }' "$A/defined.txt" -
  echo '</resources>'; } > "$A/res-app/values/public.xml"

ASSETS="$BASE/src/main/assets"; [ -d "$ASSETS" ] || { ASSETS="$A/assets"; mkdir -p "$ASSETS"; }

"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -I "$FW" "${S_ARGS[@]}" -A "$ASSETS" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$GEN" -F "$A/resources.ap_"

if [ -n "$SWAP" ]; then
  java "$BASE/tools/SwapResTypes.java" "$A/resources.ap_" 1 "$SWAP" "$GEN"
fi
# android:lStar (API 31) is unknown to the API 29 framework-res.apk, so it was dropped from the
# ColorStateListItem styleable above; core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar,
# so alias that field to the index of the library's own app:lStar attribute.
{ grep -rl 'int ColorStateListItem_lStar *=' "$GEN" || true; } | xargs -r sed -i \
  '/public static int ColorStateListItem_lStar *=/a\        public static int ColorStateListItem_android_lStar = ColorStateListItem_lStar;'
# the committed R.java files win: delete the generated twins
for p in $committed_pkgs; do rm -f "$GEN/$(echo "$p" | tr . /)/R.java"; done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(ls "$A/aars" | wc -l) AARs, ${#PKGS[@]} library R packages, resources.ap_ $(stat -c %s "$A/resources.ap_") bytes"

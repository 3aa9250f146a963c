#!/usr/bin/env bash
# Links the app's resources with those of every AAR through Debian's aapt (v1), writes
# R.java for the app's packages and the AARs' packages, and puts the AARs' classes on the
# class path (target/classes, target/test-classes). Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
EXTRA=${1:-}      # the project's extra R packages, colon separated
OWN_R=${2:-}      # AAR packages whose R.java the source tree already holds
STAMP=$T/classes/.aar-classes.stamp

if [ -f "$STAMP" ] && [ -f $T/resources.ap_ ] && [ -d $T/generated-sources/r ] &&
   [ -z "$(find pom.xml build src/main/AndroidManifest.xml src/main/res src/main/assets $T/aar.classpath $T/aar-test.classpath -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi

unpack() { # list-file dest-dir
  rm -rf "$2"; mkdir -p "$2"
  { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    # two groups' AARs of one name (android.arch's lifecycle and core runtime-1.1.1) each get a folder
    [ -e "$d" ] && d="$d-$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")"
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # The old support library's resources clash with androidx's, which hold the same ones
    # under the same names: link androidx's and give the support packages an R of them.
    case "$aar" in */com/android/support/*) rm -rf "$d/res"; touch "$d/.no-res" ;; esac
  done
}
unpack $T/aar.classpath $T/aar
unpack $T/aar-test.classpath $T/aar-test

# aapt v1 can't read some aapt2-only syntax of newer AARs: rewrite it in the copies.
for res in $T/aar/*/res; do
  [ -d "$res" ] || continue
  find "$res" -maxdepth 1 -type d \( -name '*-v3?' -o -name '*-v4?' \) -exec rm -rf {} +
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
  if [ -d "$res" ]; then
    find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  fi
done

S_ARGS="-S src/main/res"
PKGS=$EXTRA
for d in $(ls -d $T/aar/*/ | sort); do
  [ -d "$d/res" ] && S_ARGS="$S_ARGS -S ${d}res"
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case ":$OWN_R:" in *":$p:"*) continue ;; esac
    PKGS="$PKGS:$p"
  fi
done
PKGS=${PKGS#:}

rm -rf $T/merged-assets $T/generated-sources/r; mkdir -p $T/merged-assets $T/generated-sources/r
for d in $T/aar/*/assets; do [ -d "$d" ] && cp -r "$d"/. $T/merged-assets/; done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $S_ARGS \
  -A $T/merged-assets -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$PKGS"

mkdir -p $T/classes $T/test-classes
for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes
done
for j in $T/aar-test/*/classes.jar $T/aar-test/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qq -o "$j" -d $T/test-classes
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF
touch "$STAMP"

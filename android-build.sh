#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). $1 = ${project.basedir}, $2 = ${project.build.directory}
# Needs Debian packages: aapt aidl android-framework-res
set -euo pipefail
B="$(cd "$1" && pwd)"; T="${2:-$B/target}"
FW=/usr/share/android-framework-res/framework-res.apk
GEN_R="$T/generated-sources/r"; GEN_AIDL="$T/generated-sources/aidl"
rm -rf "$GEN_R" "$GEN_AIDL"; mkdir -p "$GEN_R" "$GEN_AIDL" "$T/test-classes/com/android/tools"

# 0. AARs: unzip each; explode classes.jar (+ libs/*.jar) into the class output dirs Maven already puts on the class path
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
explode() { # $1 = list file written by dependency:build-classpath, $2 = destination classes dir
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    # newer AARs write <id name="x"/> in values; Debian's aapt (v1) only takes <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode "$T/aar-compile.txt" "$T/classes"
explode "$T/aar-test.txt" "$T/test-classes"

# 1. AIDL -> Java (files that only declare "parcelable X;" are skipped; their Java class is hand-written)
if [ -d "$B/src/main/aidl" ]; then
  find "$B/src/main/aidl" -name '*.aidl' | sort | while read -r f; do
    grep -qE '^[[:space:]]*parcelable[[:space:]]+[A-Za-z0-9_.]+[[:space:]]*;' "$f" && continue
    aidl --lang=java -I"$B/src/main/aidl" -o "$GEN_AIDL" "$f"
  done
fi

# 2. aapt: app res first (wins), then each unpacked AAR's res, in Maven's dependency order
RES=(-S "$B/src/main/res"); PKGS=""
while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS="$PKGS${PKGS:+:}$pkg"
  fi
done < <(tr ':' '\n' < "$T/aar-compile.txt")
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN_R" --extra-packages "$PKGS" -F "$T/resources.ap_"

# 3. Tell Robolectric where the manifest and resource APK are
APP_PKG=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

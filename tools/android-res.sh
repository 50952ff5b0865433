#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), from the project base directory.
# Input : target/aars/main/*.aar and target/aars/test/*.aar (copied by
#         maven-dependency-plugin:copy-dependencies in the initialize phase).
# Output: 1. AAR classes.jar (+ libs/*.jar) contents -> target/classes (compile + test class path)
#            test-only AARs (androidx.test:monitor ...)  -> target/test-aar-classes (surefire only)
#         2. R.java for the app package and each AAR package whose R is used -> target/generated-sources/r
#         3. compiled resources -> target/android/resources.ap_
#         4. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=${1:-target}
APP_PACKAGE=${2:-com.tortavia.rozonline}
# Framework resources to link against (aapt -I): an .apk, or a folder holding resources.arsc and
# AndroidManifest.xml (unpacked from an android-all jar, whose zip64 aapt v1 cannot open itself).
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}
BASE=$(pwd)
case "$T" in /*) ABS_T=$T ;; *) ABS_T=$BASE/$T ;; esac
JAVA_BIN=${JAVA_BIN:-${JAVA_HOME:+$JAVA_HOME/bin/}java}   # the pom passes Maven's own JDK
JAR_BIN=${JAR_BIN:-${JAVA_HOME:+$JAVA_HOME/bin/}jar}

command -v aapt >/dev/null || { echo "aapt not found: run bash .ci/run (apt-get install aapt)" >&2; exit 1; }
if [ -d "$FRAMEWORK_RES" ]; then
  (cd "$FRAMEWORK_RES" && "$JAR_BIN" cfM ../framework-res.apk resources.arsc AndroidManifest.xml)
  FRAMEWORK_RES="$FRAMEWORK_RES/../framework-res.apk"
fi
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found (apt-get install android-framework-res?)" >&2; exit 1; }

extract_jars() { # $1 = unpacked AAR dir, $2 = destination class dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
  return 0
}

# R.raw.myc: the certificate that the client pins, made once for the stand-in backend
KEYTOOL_BIN=${KEYTOOL_BIN:-${JAVA_HOME:+$JAVA_HOME/bin/}keytool}
if [ ! -f "$T/gen-res/raw/myc.pem" ]; then
  mkdir -p "$T/gen-res/raw"
  rm -f "$T/android/myc.p12"
  mkdir -p "$T/android"
  "$KEYTOOL_BIN" -genkeypair -alias myc -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -storetype PKCS12 -keystore "$T/android/myc.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  "$KEYTOOL_BIN" -exportcert -rfc -alias myc -keystore "$T/android/myc.p12" -storepass changeit \
    -file "$T/gen-res/raw/myc.pem" >/dev/null 2>&1
fi

# 1. unzip the AARs that maven-dependency-plugin copied (one folder per AAR)
rm -rf "$T/aars/unpacked" "$T/aars/unpacked-test"
mkdir -p "$T/aars/unpacked" "$T/aars/unpacked-test"
for a in "$T"/aars/main/*.aar; do unzip -qo "$a" -d "$T/aars/unpacked/$(basename "$a" .aar)"; done
for a in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] && continue      # already on the main class path
  unzip -qo "$a" -d "$T/aars/unpacked-test/$(basename "$a" .aar)"
done

# 2. classes
mkdir -p "$T/classes" "$T/test-aar-classes"
for d in "$T"/aars/unpacked/*/; do extract_jars "$d" "$T/classes"; done
for d in "$T"/aars/unpacked-test/*/; do extract_jars "$d" "$T/test-aar-classes"; done

# 3. make AAR resources (written for aapt2) readable by aapt v1 (macros, <id>, android attr formats, @id refs)
"$JAVA_BIN" tools/AarResFix.java "$T/aars/unpacked"

# 4. resources: app res first (highest priority), then each AAR's res as overlay
RES_ARGS=()
[ -d src/main/res ] && RES_ARGS+=(-S src/main/res)
RES_ARGS+=(-S "$T/gen-res")
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS+=(-A src/main/assets)
PKGS=()
for d in "$T"/aars/unpacked/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PKGS+=("$pkg")
done
# Only packages whose R class something uses: AAR bytecode ("pkg/R$") or app sources ("pkg.R").
# (R for all 44 AAR packages is ~88 MB of Java and costs javac ~15 s.)
mkdir -p "$T/android"
{ for j in "$T"/aars/unpacked/*/classes.jar "$T"/aars/unpacked/*/libs/*.jar; do
    [ -f "$j" ] && unzip -p "$j" '*.class'
  done | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sort -u
  grep -rhoE '[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\b' src/main/java 2>/dev/null | sed 's#\.#/#g; s#$#$#' | sort -u
} > "$T/android/r-refs.txt" || true
USED=()
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  grep -qF "${p//.//}/R\$" "$T/android/r-refs.txt" && USED+=("$p")
done
EXTRA_ARGS=()
[ ${#USED[@]} -gt 0 ] && EXTRA_ARGS=(--extra-packages "$(printf '%s\n' "${USED[@]}" | paste -sd: -)")

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PACKAGE" ${EXTRA_ARGS[@]+"${EXTRA_ARGS[@]}"} \
  -J "$T/generated-sources/r" \
  -F "$T/android/resources.ap_"

# 5. Robolectric's build-system API file (what Android Gradle Plugin writes for unit tests)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$ABS_T/android/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: $(ls "$T"/aars/unpacked | wc -l) AARs, R for $APP_PACKAGE + ${#USED[@]} AAR packages"

#!/usr/bin/env bash
# Turns the AAR dependencies resolved by Maven into what a Gradle/AGP build would provide:
#   * every AAR's classes.jar (+ libs/*.jar) unpacked into target/android-classes
#   * every AAR's res/ (patched for aapt v1) + src/main/res compiled by Debian's aapt into
#     target/android/resources.ap_ and R.java for the app package + every library package;
#     the R.java files are compiled right here (javac) into target/android-classes too
#     (the pom puts target/android-classes on every compiler -classpath and on the surefire
#      classpath; it must NOT be target/classes: kotlinc 1.7 cannot resolve nested classes of
#      library classes that sit in its own -d output directory)
#   * com/android/tools/test_config.properties for Robolectric (binary resources mode)
#
# Usage (called by exec-maven-plugin in generate-sources):
#   android-prepare.sh <basedir> <buildDir> <aar-path-list-file> <app-package>
set -euo pipefail
export LC_ALL=C

BASEDIR=$1
BUILD=$2
AARLIST=$3
APP_PACKAGE=$4
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVAC=${JAVAC:-javac}

OUT=$BUILD/android
CLASSES=$BUILD/android-classes
GEN=$BUILD/generated-sources/r
TEST_CLASSES=$BUILD/test-classes

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }
# API level of $FRAMEWORK_RES (Debian bookworm: Android 10 = 29). Resource dirs qualified with a
# higher -vNN may reference framework resources unknown to it and are dropped (step 2a).
FRAMEWORK_API=$(aapt dump badging "$FRAMEWORK_RES" 2>/dev/null | sed -n "s/^sdkVersion:'\([0-9]*\)'.*/\1/p")
FRAMEWORK_API=${FRAMEWORK_API:-29}

rm -rf "$OUT" "$GEN" "$CLASSES"
mkdir -p "$OUT/aar" "$OUT/assets" "$CLASSES" "$GEN" "$TEST_CLASSES/com/android/tools"

# ---- 1. explode AARs, in Maven resolution order (= resource overlay priority) ----------------
res_args=()
packages=()
i=0
IFS=':' read -r -a aars < "$AARLIST" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1))
  d=$OUT/aar/$(printf '%03d' "$i")-$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # an AAR may ship an empty classes.jar (bugly keeps its classes in libs/): unzip warns with exit 1
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$CLASSES" || [ $? -eq 1 ]; fi
  for jar in "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES"
  done
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$OUT/assets/"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an R class is needed for every library that has resource symbols (non-empty R.txt)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"

# ---- 2. make AAR resources (compiled by AGP for aapt2) digestible for aapt v1 ----------------
cp -r "$BASEDIR/src/main/res" "$OUT/app-res"
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$OUT/assets/"; fi

# framework attrs known to $FRAMEWORK_RES (to detect e.g. android:lStar, API 31)
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' \
  | sort -u > "$OUT/framework-attrs.txt"

for res in "$OUT/app-res" "$OUT"/aar/*/res; do
  [ -d "$res" ] || continue
  # (a) drop -vNN qualified dirs above the framework-res API level (e.g. values-v31 -> @android:color/system_*)
  for q in "$res"/*-v*; do
    [ -d "$q" ] || continue
    v=$(basename "$q" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
    if [ -n "$v" ] && [ "$v" -gt "$FRAMEWORK_API" ]; then rm -rf "$q"; fi
  done
  # (b) values: aapt2-only syntax
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name=#<item type="id" name=#g' \
    -e 's#</id>#</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[A-Za-z0-9_]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[A-Za-z0-9_]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g'
  # (c) layouts/xml/...: aapt v1 cannot resolve forward "@id/x" references -> "@+id/x"
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  # (d) framework attrs newer than $FRAMEWORK_RES used in <declare-styleable> (android:lStar in core 1.7+):
  #     android:X -> app attr android_X; the R.styleable field name (Foo_android_X) stays the same
  { grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "$res" || true; } | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u \
    | comm -23 - "$OUT/framework-attrs.txt" | while read -r a; do
      grep -rl "<attr name=\"android:$a\"" "$res" | xargs -r sed -i -E \
        "s#<attr name=\"android:$a\"#<attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"#g"
    done
done

# ---- 3. aapt: resource APK + R.java (app package + every library package) --------------------
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
asset_args=()
if [ -n "$(ls -A "$OUT/assets")" ]; then asset_args=(-A "$OUT/assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$OUT/app-res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

# R.java -> classes once, outside Maven: keeps 60+ MB of R sources away from kapt/kotlinc/javac
find "$GEN" -name R.java > "$OUT/r-sources.txt"
"$JAVAC" -nowarn -encoding UTF-8 --release 8 -d "$CLASSES" @"$OUT/r-sources.txt"

# ---- 4. Robolectric "build system API" config ------------------------------------------------
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF

#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) as: aapt.sh BASEDIR BUILDDIR
# Input: BUILDDIR/aars.txt and BUILDDIR/aars-test.txt, the ':'-separated paths of the AARs that
# maven-dependency-plugin:build-classpath listed (main: compile+runtime scope; test-only).
set -euo pipefail
base=$1 out=$2
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# 1. Unzip every AAR into target/aar/NNN-name or target/aar-test/NNN-name (NNN keeps Maven's order).
#    Its code (classes.jar, libs/*.jar) goes into target/classes, or target/test-classes for
#    test-only AARs: those folders are on the class paths Maven gives javac and surefire.
unpack() { # unpack LIST_FILE AAR_DIR CLASSES_DIR
  rm -rf "$2"
  mkdir -p "$2" "$3"
  local n=0 aar d jar list=()
  IFS=: read -r -a list < "$1" || true
  for aar in "${list[@]}"; do
    n=$((n + 1))
    d=$2/$(printf %03d $n)-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
  done
}
unpack "$out/aars.txt" "$out/aar" "$out/classes"
unpack "$out/aars-test.txt" "$out/aar-test" "$out/test-classes"

# 2. AAR resources are written for aapt2. Rewrite the aapt2-only forms that aapt v1 rejects:
#    - values: <id name="x"/>  (v1: "Found tag id where item is expected") -> <item type="id" .../>
#    - values: format= on an android: attr in a <declare-styleable>
#      (v1: 'Attribute "android:alpha" has already been defined') -> drop the format
#    - layouts etc.: "@id/x" pointing at an id declared further down the same file
#      (v1: "No resource found that matches the given name") -> "@+id/x", which means the same
find "$out/aar" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
find "$out/aar" -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

# 3. One aapt run: the app's res first (it wins), each library's res as an overlay
#    (--auto-add-overlay), assets, and an R class for the app plus one per library package that
#    has resources (a non-empty R.txt), all with the same ids (--extra-packages).
#    --no-version-vectors: keep vector drawables where AppCompat's VectorDrawableCompat finds them.
res=(-S "$base/src/main/res")
pkgs=()
for d in "$out"/aar/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(package_of "$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"

# 4. Tell Robolectric (binary resources mode) where the resource APK and the manifest are.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$(package_of "$manifest")
EOF

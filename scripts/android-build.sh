#!/usr/bin/env bash
# Build step that Maven runs at generate-sources (see pom.xml): it does what the Android Gradle
# plugin would. It unpacks the AARs that Maven copied to TARGET/aars, puts their classes in
# TARGET/classes (Maven puts no AAR on a class path), links the app's resources with theirs by
# Debian's aapt, writes the app's R and each library's R, tells Robolectric where the manifest and
# the resource APK are, and builds the native stand-ins of stubs/native.
# Usage: android-build.sh TARGET
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
ex=$out/aar
gen=$out/generated-sources/r
mkdir -p "$ex" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

res_args=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$ex/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Resources that aapt 1 rejects: <id name=.../> in values, a format on android: attributes
    # inside a declare-styleable, and @id/x used before its @+id/x in layouts.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out/classes"
    done
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done

# The first -S wins; the libraries' resources are overlays.
mkdir -p "$out/rtxt"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -0 wav \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$out/resources.ap_" --output-text-symbols "$out/rtxt"

# Each library's R: the names of its own R.txt, with the ids that aapt gave them.
for dir in "$ex"/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); ids[k] = v; next }
    {
      k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if (k in ids) v = ids[k]
      if ($1 == "int[]") v = "new int[] " v
      if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
      body[$2] = body[$2] "    public static " $1 " " $3 " = " v ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " types[i] " {\n" body[types[i]] "  }"
      print "}"
    }' "$out/rtxt/R.txt" "$dir/R.txt" > "$gen/${pkg//.//}/R.java"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
EOF

bash "$base/stubs/native/build.sh" "$out/native"

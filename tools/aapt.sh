#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes),
# links the app's and the libraries' resources with Debian's aapt into R classes and an .ap_ file,
# writes BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$base/target; aar=$target/aar; gen=$target/generated-sources/r
rm -rf "$aar/x"; mkdir -p "$aar/x" "$target/classes" "$target/test-classes/com/android/tools" "$gen/ru/belrolia/dynamics"
res=(); pkgs=()
for f in "$aar"/files/*.aar; do
  d=$aar/x/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # forms aapt (v1) rejects: <id name=…/>, android: attrs with a format in a styleable, forward @id/ in layouts
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr (format="[^"]*" )?name="(android:[^"]*)"( format="[^"]*")?#<attr name="\2"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
done
rm -rf "$target/classes/META-INF"
cat > "$gen/ru/belrolia/dynamics/BuildConfig.java" <<'JAVA'
package ru.belrolia.dynamics;

public final class BuildConfig {
    public static final String FLAVOR = "dynamics";
}
JAVA
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$target/app.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=ru.belrolia.dynamics\n' \
  "$target/app.ap_" "$base/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"

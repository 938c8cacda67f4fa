#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources): unpacks the AndroidX/Material AARs that
# dependency:copy-dependencies put in target/aars, puts their classes into target/classes,
# and compiles the app's and the libraries' resources with Debian's aapt v1 into
# target/resources.ap_, writing the libraries' R classes to target/generated-sources/r.
# The app's own R stays the checked-in src/main/java/com/pelnerel/go/R.java (ids pinned by
# res/values/public.xml).
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/assets
sed 's/\${applicationId}/com.pelnerel.go/g' src/main/AndroidManifest.xml > $T/AndroidManifest.xml

res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    if [ -d "$d/res" ]; then
      # aapt v1 does not know some AAPT2-era forms: rewrite them in the unpacked copy.
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M $T/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_
# The checked-in R.java is the app's R.
rm -f $T/generated-sources/r/com/pelnerel/go/R.java

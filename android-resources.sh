#!/usr/bin/env bash
# Run by pom.xml (generate-sources). Unpacks the AARs that maven-dependency-plugin copied, puts
# their classes on the class paths (test-only AARs on the test one) and has Debian's aapt build
# target/resources.apk and the libraries' R classes, which their code reads at run time.
set -euo pipefail
cd "$(dirname "$0")/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf aar/x generated-sources/aapt
mkdir -p aar/x classes test-classes generated-sources/aapt
res=()
packages=()
for aar in aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar/x/$name
  python3 -m zipfile -e "$aar" "$dir"
  out=test-classes
  [ -f "aar/main/$name.aar" ] && out=classes
  [ -f "$dir/classes.jar" ] && python3 -m zipfile -e "$dir/classes.jar" "$out"
  if [ -d "$dir/res" ]; then
    # aapt 1 reads <id name="x"/> wrongly, and knows no android:lStar (API 31).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -m --non-constant-id -f --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -I "$framework" -F resources.apk -J generated-sources/aapt \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java of the app stands; aapt's own copy is left out.
rm generated-sources/aapt/cz/norrotix/sac/R.java

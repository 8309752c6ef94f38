#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (classes onto the class path, res for aapt) and runs
# Debian's aapt to build the resource table and the R classes. Called by the pom in generate-sources.
set -euo pipefail
out=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
aars="$out/aars"
mkdir -p "$aars" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
stamp="$aars/.stamp"
if ! cmp -s "$out/aars.txt" "$stamp" 2>/dev/null; then
  rm -rf "$aars"/*/
  { tr ":" "\n" < "$out/aars.txt"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$aars/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    dest="$out/classes"
    case "$aar" in */androidx/test/*) dest="$out/test-classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects three forms that these AARs use: rewrite the unpacked copies
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  cp "$out/aars.txt" "$stamp"
fi
res_args=(-S "$base/src/main/res")
packages=dk.melvono.falconcore
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$pkg" in
      androidx.cardview|androidx.lifecycle.viewmodel.savedstate|androidx.test*|"") ;;
      *) packages="$packages:$pkg" ;;
    esac
  fi
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"

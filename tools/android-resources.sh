#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied to target/aar-main and target/aar-test,
# puts their classes on the class paths, and runs Debian's aapt over the app's resources and theirs:
# it writes com.zalnorio.R (and the libraries' R classes) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
packages=()
for scope in main test; do
  for aar in $t/aar-$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  done
done
for dir in $t/aar/*/; do
  [ -f "$dir/classes.jar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  case "$(basename "$dir")" in androidx.test*) continue ;; esac
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay ${extra:+--extra-packages $extra} \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalnorio
PROPS

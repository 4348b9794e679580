#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (compile scope into target/classes, test scope into target/test-classes) and runs
# aapt over the app's and the libraries' resources: R classes and the resource package.
set -euo pipefail
base=$1; target=$2; framework=$3
res_args=(-S "$base/src/main/res"); packages=()
for scope in compile test; do
  [ -d "$target/aars/$scope" ] || continue
  classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" = compile ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" \
  -F "$target/takemycar.ap_"
# The project holds its own com.garvevo.takemycar.Manifest; aapt's copy would be a duplicate.
rm -f "$target/generated-sources/r/com/garvevo/takemycar/Manifest.java"

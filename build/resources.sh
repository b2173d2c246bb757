#!/usr/bin/env bash
# Unpacks the AARs and the apklib that maven-dependency-plugin copied to target/libs, puts their classes on the
# class path (target/classes), and makes R and the resource APK with Debian's aapt; then tells Robolectric where they are.
set -euo pipefail
root=$(pwd)
t=$root/target
mkdir -p "$t/unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=com.handmark.pulltorefresh.library
for f in "$t"/libs/*.aar "$t"/libs/*.apklib; do
    name=$(basename "${f%.*}")
    d=$t/unpacked/$name
    if [ ! -f "$d/.done" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$f")
        [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && jar xf "$j"); done
        rm -rf "$t/classes/META-INF"
        touch "$d/.done"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        fi
    fi
done
# The app's screens start their first load with setRefreshing(), which in later versions of the PullToRefresh library
# also calls the refresh listener; 2.1.1, the version served, calls it only when a pull is released. Make it call it.
ptr=$t/unpacked/com.github.chrisbanes.pulltorefresh.library/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java
if [ -f "$ptr" ] && ! grep -q 'listener called by setRefreshing' "$ptr"; then
    sed -i 's/^\(\t*\)setState(State.MANUAL_REFRESHING, doScroll);$/&\n\1\/\/ listener called by setRefreshing\n\1if (null != mOnRefreshListener) mOnRefreshListener.onRefresh(this);\n\1else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_START) mOnRefreshListener2.onPullDownToRefresh(this);\n\1else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_END) mOnRefreshListener2.onPullUpToRefresh(this);/' "$ptr"
fi
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" "${res[@]}" --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.selletra.jksx
PROPS

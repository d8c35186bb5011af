#!/usr/bin/env bash
# Build step (generate-sources): unpacks the Android archives copied by maven-dependency-plugin,
# makes R with aapt, and builds the native signer stand-in (stubs/hello-jni) with gcc.
set -euo pipefail
T=target
D=$T/deps
mkdir -p $T/classes $T/generated-sources/r $T/native

# support-v4 21.0.3 (AAR): its classes go straight into target/classes, as an Android build folds them in
if [ ! -f $T/classes/android/support/v4/app/Fragment.class ]; then
  rm -rf $D/support-v4 && mkdir -p $D/support-v4 && (cd $D/support-v4 && jar xf ../support-v4.aar)
  for j in $D/support-v4/classes.jar $D/support-v4/libs/internal_impl-21.0.3.jar; do
    (cd $T/classes && jar xf "$OLDPWD/$j")
  done
  rm -rf $T/classes/META-INF
fi

# androidx.test monitor (AAR) for Robolectric: its classes.jar goes on surefire's class path
if [ ! -f $D/monitor/classes.jar ]; then
  rm -rf $D/monitor && mkdir -p $D/monitor && (cd $D/monitor && jar xf ../monitor.aar)
fi

# ViewPagerIndicator 2.4.1 (apklib): src compiled with the app, res given to aapt
if [ ! -d $T/vpi/src ]; then
  mkdir -p $T/vpi && (cd $T/vpi && jar xf ../deps/library.apklib)
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
    $T/vpi/src/com/viewpagerindicator/IcsLinearLayout.java
fi

aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/vpi/res \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
  -o $T/native/libhello-jni.so stubs/hello-jni/hello-jni.c

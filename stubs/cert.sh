#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (target/standin.jks) and the trust store every run
# uses (target/standin-trust.jks). Made anew each build: keytool fails on an existing alias.
set -euo pipefail
mkdir -p target
rm -f target/standin.jks target/standin-trust.jks target/standin.cer
san=$(awk '$1=="127.0.0.1"{for(i=2;i<=NF;i++)printf "%sdns:%s", (n++?",":""), $i}' hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san,ip:127.0.0.1" -keystore target/standin.jks -storepass standin -keypass standin 2>/dev/null
keytool -exportcert -alias standin -keystore target/standin.jks -storepass standin -file target/standin.cer 2>/dev/null
keytool -importcert -noprompt -alias standin -file target/standin.cer -keystore target/standin-trust.jks \
  -storepass standin 2>/dev/null

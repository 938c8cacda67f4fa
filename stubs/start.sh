#!/usr/bin/env bash
# Builds and starts the cloud stand-in (CloudStub.java) in the background on https://127.0.0.1:443.
# First run: makes its key and certificate (for www.kg-host.example, kg-host.example,
# updates.example, localhost) and the trust store that the app's JVM is given.
set -euo pipefail
cd "$(dirname "$0")"
bash stop.sh
mvn -B -q package
if [ ! -f target/truststore.p12 ]; then
  rm -f target/server.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.kg-host.example" \
    -ext "SAN=dns:www.kg-host.example,dns:kg-host.example,dns:updates.example,dns:localhost,ip:127.0.0.1" \
    -keystore target/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore target/server.p12 -storepass changeit -file target/stub.crt
  keytool -importcert -noprompt -alias stub -file target/stub.crt -keystore target/truststore.p12 \
    -storetype PKCS12 -storepass changeit
fi
# Published update files: what updates.example serves.
mkdir -p target/updates && cp updates/* target/updates/
nohup java -cp "target/classes:target/lib/*" stub.CloudStub . > target/stub.log 2>&1 &
echo $! > target/stub.pid
for _ in $(seq 120); do
  if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then exit 0; fi
  sleep 0.5
done
echo "cloud stub did not start, see stubs/target/stub.log" >&2
exit 1

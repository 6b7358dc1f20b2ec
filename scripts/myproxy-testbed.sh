#!/usr/bin/env bash
# The MyProxy test bed, run as root: [start] installs Debian's myproxy-server where missing, makes a
# throw-away CA, a host certificate and the users' credentials, and (re)starts two MyProxy servers on
# 127.0.0.1: port 7512 holds alice, port 7513 holds alice and bob. stop: stops them.
set -euo pipefail
DIR=/tmp/security-myproxy
PASS=alicepass1
BOB_PASS=bobpass123
SUBJ="/O=Security Test"

stop() {
    for pid in "$DIR"/*.pid; do
        [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null || true
    done
    rm -f "$DIR"/*.pid
}

# sign NAME CN [PASSPHRASE]: a key (encrypted when a pass phrase is given) and a cert signed by the CA
sign() {
    local key_opts=(-nodes)
    [ -n "${3:-}" ] && key_opts=(-passout "pass:$3")
    openssl req -new -newkey rsa:2048 "${key_opts[@]}" -keyout "$DIR/$1.key" -subj "$SUBJ/CN=$2" 2>/dev/null \
        | openssl x509 -req -CA "$DIR/ca.pem" -CAkey "$DIR/ca.key" -CAcreateserial -days 30 -out "$DIR/$1.pem" 2>/dev/null
}

start() {
    if ! command -v myproxy-server >/dev/null || ! command -v myproxy-admin-load-credential >/dev/null; then
        apt-get update -qq
        apt-get install -y -qq --no-install-recommends myproxy-server myproxy-admin >/dev/null
    fi
    stop
    rm -rf "$DIR"
    mkdir -p "$DIR/certificates"
    openssl req -x509 -newkey rsa:2048 -nodes -keyout "$DIR/ca.key" -out "$DIR/ca.pem" -days 30 \
        -subj "$SUBJ/CN=Test CA" 2>/dev/null
    local hash
    hash=$(openssl x509 -hash -noout -in "$DIR/ca.pem")
    cp "$DIR/ca.pem" "$DIR/certificates/$hash.0"
    cat > "$DIR/certificates/$hash.signing_policy" <<POLICY
access_id_CA X509 '$SUBJ/CN=Test CA'
pos_rights globus CA:sign
cond_subjects globus '"$SUBJ/*"'
POLICY
    sign host localhost
    sign alice alice "$PASS"
    sign bob bob "$BOB_PASS"
    cat > "$DIR/myproxy-server.config" <<CONF
accepted_credentials "*"
authorized_retrievers "*"
default_retrievers "*"
cert_dir $DIR/certificates
CONF
    mkdir -p "$DIR/storage7512" "$DIR/storage7513"
    chmod 600 "$DIR/host.key"; chmod 700 "$DIR/storage7512" "$DIR/storage7513"
    chown -R myproxy "$DIR"
    myproxy-admin-load-credential -s "$DIR/storage7512" -l alice -c "$DIR/alice.pem" -y "$DIR/alice.key" >/dev/null
    myproxy-admin-load-credential -s "$DIR/storage7513" -l alice -c "$DIR/alice.pem" -y "$DIR/alice.key" >/dev/null
    myproxy-admin-load-credential -s "$DIR/storage7513" -l bob -c "$DIR/bob.pem" -y "$DIR/bob.key" >/dev/null
    for port in 7512 7513; do
        runuser -u myproxy -- env X509_USER_CERT="$DIR/host.pem" X509_USER_KEY="$DIR/host.key" \
            X509_CERT_DIR="$DIR/certificates" /usr/sbin/myproxy-server -c "$DIR/myproxy-server.config" \
            -s "$DIR/storage$port" -l 127.0.0.1 -p "$port" -P "$DIR/$port.pid"
    done
    sleep 1
    echo "MyProxy servers up on 127.0.0.1:7512 and 127.0.0.1:7513; trusted CAs in $DIR/certificates"
}

"${1:-start}"

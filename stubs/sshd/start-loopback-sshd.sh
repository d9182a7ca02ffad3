#!/usr/bin/env bash
# Starts Debian's openssh-server on loopback for the tunnel tests (VpnTunnelServiceTest):
# 127.0.0.1:${SSH_TEST_PORT:-2222}, password login for ${SSH_TEST_USER:-vpntest} / ${SSH_TEST_PASSWORD:-vpntest-pass},
# TCP forwarding on (the app's SOCKS port opens direct-tcpip channels). Needs root and openssh-server.
# Usage: bash stubs/sshd/start-loopback-sshd.sh   (prints the sshd pid; stop it with kill PID)
set -euo pipefail
port=${SSH_TEST_PORT:-2222}
user=${SSH_TEST_USER:-vpntest}
pass=${SSH_TEST_PASSWORD:-vpntest-pass}
dir=$(mktemp -d /tmp/test-sshd.XXXXXX)
id "$user" >/dev/null 2>&1 || useradd -m -s /bin/bash "$user"
echo "$user:$pass" | chpasswd
ssh-keygen -q -t ed25519 -N '' -f "$dir/host_key"
cat > "$dir/sshd_config" <<CONF
Port $port
ListenAddress 127.0.0.1
HostKey $dir/host_key
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
PermitRootLogin no
AllowTcpForwarding yes
PidFile $dir/sshd.pid
CONF
mkdir -p /run/sshd
/usr/sbin/sshd -f "$dir/sshd_config" -E "$dir/sshd.log"
for _ in $(seq 50); do [ -s "$dir/sshd.pid" ] && break; sleep 0.1; done
cat "$dir/sshd.pid"

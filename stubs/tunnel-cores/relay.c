/*
 * Stand-in for the tunnel cores the app starts as native programs (no registry serves them):
 * libXrayCore.so (Xray core), libdnstt.so (SlowDNS / dnstt client) and libudp.so (UDP custom
 * client). It carries bytes for real, but over plain TCP on this machine:
 *
 *   libXrayCore.so run -c CONFIG.json
 *       a SOCKS5 server (no auth, CONNECT) on the first "port" of the config (the inbound), which
 *       connects straight to the requested address instead of going through the outbound server.
 *   libdnstt.so -udp NS_HOST:PORT -pubkey KEY DOMAIN 127.0.0.1:LOCAL
 *       forwards each TCP connection to LOCAL on to NS_HOST:PORT (instead of DNS queries).
 *   libudp.so --server HOST:PORT --listen 127.0.0.1:LOCAL [--user U --pass P --sni S]
 *       forwards each TCP connection to LOCAL on to HOST:PORT (instead of UDP).
 *
 * Build: gcc -O2 -o libXrayCore.so relay.c (the same binary serves the three names).
 */
#include <arpa/inet.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/wait.h>
#include <unistd.h>

static int dial(const char *host, int port) {
    struct addrinfo hints, *res, *ai;
    char service[16];
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static void pump(int a, int b) {
    struct pollfd fds[2] = {{a, POLLIN, 0}, {b, POLLIN, 0}};
    char buf[32768];
    for (;;) {
        if (poll(fds, 2, -1) < 0) return;
        for (int i = 0; i < 2; i++) {
            if (fds[i].revents & (POLLIN | POLLHUP | POLLERR)) {
                ssize_t n = read(fds[i].fd, buf, sizeof buf);
                if (n <= 0) return;
                int out = fds[1 - i].fd;
                for (ssize_t off = 0; off < n;) {
                    ssize_t w = write(out, buf + off, n - off);
                    if (w <= 0) return;
                    off += w;
                }
            }
        }
    }
}

static int read_full(int fd, unsigned char *buf, int len) {
    for (int off = 0; off < len;) {
        ssize_t n = read(fd, buf + off, len - off);
        if (n <= 0) return -1;
        off += n;
    }
    return 0;
}

static void serve_socks(int client) {
    unsigned char head[262], reply[10] = {5, 0, 0, 1, 0, 0, 0, 0, 0, 0};
    char host[256];
    if (read_full(client, head, 2) || head[0] != 5 || read_full(client, head + 2, head[1])) return;
    if (write(client, "\x05\x00", 2) != 2) return;
    if (read_full(client, head, 4) || head[1] != 1) return;
    if (head[3] == 1) {
        if (read_full(client, head + 4, 4)) return;
        snprintf(host, sizeof host, "%d.%d.%d.%d", head[4], head[5], head[6], head[7]);
    } else if (head[3] == 3) {
        if (read_full(client, head + 4, 1) || read_full(client, (unsigned char *) host, head[4])) return;
        host[head[4]] = 0;
    } else {
        return;
    }
    unsigned char pb[2];
    if (read_full(client, pb, 2)) return;
    int upstream = dial(host, pb[0] << 8 | pb[1]);
    if (upstream < 0) reply[1] = 5;
    if (write(client, reply, 10) != 10 || upstream < 0) return;
    pump(client, upstream);
    close(upstream);
}

static int split_host_port(const char *spec, char *host, size_t size) {
    const char *colon = strrchr(spec, ':');
    if (!colon) return -1;
    size_t len = (size_t) (colon - spec) < size - 1 ? (size_t) (colon - spec) : size - 1;
    memcpy(host, spec, len);
    host[len] = 0;
    return atoi(colon + 1);
}

int main(int argc, char **argv) {
    const char *target = NULL, *listen_spec = NULL, *config = NULL;
    int socks_mode = argc > 1 && strcmp(argv[1], "run") == 0;
    for (int i = 1; i < argc; i++) {
        if (i + 1 < argc && (!strcmp(argv[i], "-udp") || !strcmp(argv[i], "--server"))) target = argv[++i];
        else if (i + 1 < argc && !strcmp(argv[i], "--listen")) listen_spec = argv[++i];
        else if (i + 1 < argc && !strcmp(argv[i], "-c")) config = argv[++i];
        else if (i + 1 < argc && argv[i][0] == '-' && strcmp(argv[i], "run")) i++;
        else if (strchr(argv[i], ':')) listen_spec = argv[i];
    }
    int local_port = 0;
    char host[256] = "";
    int target_port = 0;
    if (socks_mode) {
        FILE *f = config ? fopen(config, "r") : NULL;
        char text[65536];
        size_t n = f ? fread(text, 1, sizeof text - 1, f) : 0;
        if (f) fclose(f);
        text[n] = 0;
        char *p = strstr(text, "\"port\"");
        if (p) local_port = atoi(strchr(p, ':') + 1);
    } else if (target && listen_spec) {
        char ignored[256];
        local_port = split_host_port(listen_spec, ignored, sizeof ignored);
        target_port = split_host_port(target, host, sizeof host);
    }
    if (local_port <= 0) {
        fprintf(stderr, "failed to initialize: no local port\n");
        return 2;
    }
    signal(SIGCHLD, SIG_IGN);
    int server = socket(AF_INET, SOCK_STREAM, 0), one = 1;
    setsockopt(server, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons(local_port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(server, (struct sockaddr *) &addr, sizeof addr) || listen(server, 64)) {
        fprintf(stderr, "failed to initialize: cannot listen on %d\n", local_port);
        return 2;
    }
    if (socks_mode) printf("Xray stand-in started: SOCKS5 on 127.0.0.1:%d\n", local_port);
    else printf("stand-in relay started: 127.0.0.1:%d -> %s:%d\n", local_port, host, target_port);
    fflush(stdout);
    for (;;) {
        int client = accept(server, NULL, NULL);
        if (client < 0) continue;
        if (fork() == 0) {
            close(server);
            if (socks_mode) {
                serve_socks(client);
            } else {
                int upstream = dial(host, target_port);
                if (upstream >= 0) pump(client, upstream);
            }
            _exit(0);
        }
        close(client);
    }
}

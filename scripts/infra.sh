#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB, Redis and RabbitMQ from Debian's packages on this machine,
# then creates the database and user that the programs use (DB_NAME, DB_USER, DB_PASSWORD).
set -euo pipefail
DB_NAME=${DB_NAME:-sip}
DB_USER=${DB_USER:-sip}
DB_PASSWORD=${DB_PASSWORD:-sip}
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo

missing=()
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing+=(mariadb-server)
command -v redis-server >/dev/null 2>&1 || missing+=(redis-server)
[ -x /usr/sbin/rabbitmq-server ] || missing+=(rabbitmq-server)
if [ ${#missing[@]} -gt 0 ]; then
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends "${missing[@]}" >/dev/null
fi

wait_for() { # name, command
  for _ in $(seq 1 60); do eval "$2" >/dev/null 2>&1 && return 0; sleep 1; done
  echo "$1 did not start" >&2; return 1
}

if ! mariadb-admin ping >/dev/null 2>&1; then
  $SUDO mkdir -p /run/mysqld && $SUDO chown mysql:mysql /run/mysqld
  (cd / && setsid $SUDO /usr/sbin/mariadbd --user=mysql --skip-log-error </dev/null >/tmp/mariadb.log 2>&1 &)
  wait_for MariaDB "mariadb-admin ping"
fi
$SUDO mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;"

if ! redis-cli ping >/dev/null 2>&1; then
  # append-only and under /var/lib like MariaDB's data: the business-code counters must outlive a restart as the rows that hold the codes do
  $SUDO redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --dir /var/lib/redis --appendonly yes --notify-keyspace-events AKE >/dev/null
  wait_for Redis "redis-cli ping"
fi

if ! $SUDO rabbitmqctl -q status >/dev/null 2>&1; then
  (setsid $SUDO rabbitmq-server </dev/null >/tmp/rabbitmq.log 2>&1 &)
  wait_for RabbitMQ "$SUDO rabbitmqctl -q await_startup"
fi
echo "MariaDB ($DB_NAME), Redis and RabbitMQ are up"

-- Server accounts database of MisClases: what ejecutaAltaAlumno and ejecutaBajaAlumno use,
-- and the user conectaBDDMySQL connects with.
CREATE DATABASE IF NOT EXISTS canalesvisor;
USE canalesvisor;

CREATE TABLE IF NOT EXISTS operadores (
	alias VARCHAR(32) NOT NULL PRIMARY KEY,
	clave VARCHAR(32) NOT NULL,
	nivel INT
);

CREATE TABLE IF NOT EXISTS usuarios (
	alias VARCHAR(32) NOT NULL PRIMARY KEY,
	clave VARCHAR(32) NOT NULL,
	estado INT NOT NULL,
	nombre VARCHAR(128) NOT NULL,
	email VARCHAR(128) NOT NULL,
	postal VARCHAR(128) NOT NULL,
	pais VARCHAR(64) NOT NULL,
	ulconex VARCHAR(32) NOT NULL,
	administrador VARCHAR(32) NOT NULL,
	claveop VARCHAR(32) NOT NULL
);

CREATE USER IF NOT EXISTS 'DB_USER'@'%' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON canalesvisor.* TO 'DB_USER'@'%';

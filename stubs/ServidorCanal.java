// ServidorCanal: a plain stand-in for the channel server that MisClases connects to, which is not
// to be had. It speaks the app's frame protocol (";>>#" + code + ":0:" + data + "<<;", fixed-width
// space-padded fields) and does the channel work for real: asks each new client for its alias (998
// with its address), takes its 910 login and groups the clients by channel name, answers 996
// (channel number, alias) and 908 (the channel's users), tells the others 903/904 on a join/leave
// (999 or a closed socket), asks a client already in the channel for its table (106) when another
// joins, relays the other frames to the channel and pings with 900 every 30 s. Chat (003) and 106 go
// to the others only; board and game frames go back to their sender too, as the app applies its own
// changes only when they come back; a 108 request goes to one other client and its answer to the
// asker alone. When it is stopped it sends 995 to everyone. Channel and nick passwords are not
// checked; there is one table (0) per channel, the one the app works on.
// Run: java stubs/ServidorCanal.java <port>   (port 0 picks a free one; the port in use is printed)
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ServidorCanal {

	static final Map<String, Canal> canales = new HashMap<>();
	static final List<Cliente> clientes = new ArrayList<>();
	static int ultimoCanal, ultimoCliente;

	static class Canal {
		final int numero;
		final List<Cliente> usuarios = new ArrayList<>();
		Canal(int numero) { this.numero = numero; }
	}

	// rellena con espacios por la derecha hasta tam caracteres (como AjBd en la app)
	static String ajBd(Object o, int tam) {
		String s = String.valueOf(o).trim();
		while (s.length() < tam) s += " ";
		return s;
	}

	public static void main(String[] args) throws IOException {
		ServerSocket escucha = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("ServidorCanal escuchando en el puerto " + escucha.getLocalPort());
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			synchronized (canales) { for (Cliente c : clientes) c.envia("995", ""); }
		}));
		Thread ping = new Thread(() -> {
			while (true) {
				try { Thread.sleep(30000); } catch (InterruptedException e) { return; }
				synchronized (canales) { for (Cliente c : clientes) c.envia("900", ""); }
			}
		});
		ping.setDaemon(true);
		ping.start();
		while (true) new Cliente(escucha.accept()).start();
	}

	static class Cliente extends Thread {
		final Socket s;
		final int numero;
		Canal canal;
		String alias;

		Cliente(Socket s) {
			this.s = s;
			synchronized (canales) { numero = ++ultimoCliente; clientes.add(this); }
		}

		synchronized void envia(String cod, String datos) {
			try {
				OutputStream sal = s.getOutputStream();
				sal.write((";>>#" + cod + ":0:" + datos + "<<;").getBytes(StandardCharsets.ISO_8859_1));
				sal.flush();
			} catch (IOException e) {
				try { s.close(); } catch (IOException e2) { }
			}
		}

		public void run() {
			try {
				envia("998", s.getInetAddress().getHostAddress());
				InputStream ent = s.getInputStream();
				StringBuilder buf = new StringBuilder();
				byte[] b = new byte[8192];
				int n, i, f;
				while ((n = ent.read(b)) > 0) {
					buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
					while ((i = buf.indexOf(";>>#")) >= 0 && (f = buf.indexOf("<<;", i)) >= 0) {
						String trama = buf.substring(i + 4, f);
						buf.delete(0, f + 3);
						if (trama.length() >= 3
								&& !trata(trama.substring(0, 3), trama.length() > 6 ? trama.substring(6) : ""))
							return;
					}
				}
			} catch (IOException e) {
			} finally {
				sale();
			}
		}

		// false: el cliente se va
		boolean trata(String cod, String datos) {
			synchronized (canales) {
				if (cod.equals("999")) return false;
				if (cod.equals("910")) return canal != null || entra(datos);
				if (canal == null || cod.compareTo("900") >= 0) return true;	// 901 y demás: nada que hacer
				if (cod.equals("108")) {
					// Petición (mesa:cliente) a otro del canal, con nuestro número; la respuesta
					// (mesa:cliente:modo:mesa codificada) va solo al cliente que la pidió.
					if (datos.length() <= 11) {
						for (Cliente c : canal.usuarios)
							if (c != this) {
								c.envia(cod, ajBd(datos.length() > 5 ? datos.substring(0, 5) : datos, 5) + ":" + ajBd(numero, 5));
								break;
							}
					} else
						for (Cliente c : canal.usuarios)
							if (datos.substring(6, 11).trim().equals("" + c.numero)) c.envia(cod, datos);
					return true;
				}
				// La app solo aplica sus propios cambios del tablero y partidas (eseco) cuando le
				// vuelven del servidor; su charla (003) ya la muestra ella y a 106 no se contesta sola.
				boolean eco = !cod.equals("003") && !cod.equals("106");
				for (Cliente c : canal.usuarios)
					if (eco || c != this) c.envia(cod, datos);
				return true;
			}
		}

		// 910: canal(32):clave(8):alias(12):clave del alias(8):versión(5)
		boolean entra(String datos) {
			datos = ajBd(datos, 69);
			String nombre = datos.substring(0, 32).trim(), base = datos.substring(42, 54).trim();
			if (nombre.isEmpty()) {
				envia("997", "");
				return false;
			}
			canal = canales.computeIfAbsent(nombre, k -> new Canal(++ultimoCanal));
			if (base.isEmpty()) base = "Invitado";
			alias = base;
			for (int k = 2; enUso(alias); k++)
				alias = base.substring(0, Math.min(base.length(), 12 - ("" + k).length())) + k;
			canal.usuarios.add(this);
			int cuantos = canal.usuarios.size();
			envia("996", ajBd(canal.numero, 5) + ":" + alias);
			StringBuilder lista = new StringBuilder(ajBd(canal.numero, 5) + ":" + ajBd(cuantos, 5));
			for (Cliente c : canal.usuarios) lista.append(":").append(ajBd(c.alias, 12));
			envia("908", lista.toString());
			for (Cliente c : canal.usuarios)
				if (c != this) c.envia("903", ajBd(alias, 12) + ":" + ajBd(canal.numero, 5) + ":" + cuantos);
			if (cuantos > 1) canal.usuarios.get(0).envia("106", ajBd(0, 5));
			return true;
		}

		boolean enUso(String a) {
			for (Cliente c : canal.usuarios)
				if (a.equalsIgnoreCase(c.alias)) return true;
			return false;
		}

		void sale() {
			synchronized (canales) {
				clientes.remove(this);
				if (canal != null && canal.usuarios.remove(this)) {
					int cuantos = canal.usuarios.size();
					for (Cliente c : canal.usuarios)
						c.envia("904", ajBd(alias, 12) + ":" + ajBd(canal.numero, 5) + ":" + cuantos);
					if (cuantos == 0) canales.values().remove(canal);
				}
			}
			try { s.close(); } catch (IOException e) { }
		}
	}
}

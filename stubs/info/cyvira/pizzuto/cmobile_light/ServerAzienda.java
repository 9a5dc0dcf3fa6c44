/*
 * Loads records from stubs/dati.txt into in-memory collections, then serves them from an HTTP
 * server on a free local port: read pages return JSON arrays built from those collections, write
 * pages store the decoded query parameters and echo back one of them in quotes, and unknown page
 * names get a 404 response.
 */
package info.cyvira.pizzuto.cmobile_light;

/* *********************************************************************
 *  STAND-IN del server aziendale, che qui non si puo' raggiungere.
 *  Serve su 127.0.0.1 (porta libera) le pagine leggi*.php e scrivi*.php
 *  sul percorso di MainActivity.url_x, con i dati iniziali di stubs/dati.txt
 *  tenuti in memoria: cio' che riceve lo conserva e lo restituisce.
 * *********************************************************************/

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerAzienda {

    public final Map<String, String> personale = new LinkedHashMap<>();   // matricola -> password
    public final List<String[]> causali = new ArrayList<>();              // codice, descr
    public final List<String> posizioni = new ArrayList<>();              // descrizione
    public final List<String[]> fisse = new ArrayList<>();                // matricola, lat, lng, descr
    public final List<Map<String, String>> timbrature = new ArrayList<>();
    private final HttpServer server;

    public ServerAzienda() throws IOException {
        for (String riga : Files.readAllLines(Paths.get("stubs/dati.txt"), StandardCharsets.UTF_8)) {
            String[] c = riga.split("\\|");
            switch (c[0]) {
                case "personale": personale.put(c[1], c[2]); break;
                case "causale":   causali.add(new String[]{c[1], c[2]}); break;
                case "posizione": posizioni.add(c[1]); break;
                case "fissa":     fisse.add(new String[]{c[1], c[2], c[3], c[4]}); break;
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/public/CheckMobile/", this::rispondi);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/public/CheckMobile/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void rispondi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> par = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String coppia : query.split("&")) {
                int i = coppia.indexOf('=');
                if (i > 0) {
                    par.put(coppia.substring(0, i), URLDecoder.decode(coppia.substring(i + 1), "UTF-8"));
                }
            }
        }
        String risposta;
        try {
            risposta = pagina(path.substring(path.lastIndexOf('/') + 1), par);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] corpo = (risposta == null ? "pagina inesistente" : risposta).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(risposta == null ? 404 : 200, corpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(corpo);
        }
    }

    private String pagina(String nome, Map<String, String> par) throws JSONException {
        JSONArray righe = new JSONArray();
        switch (nome) {
            case "leggiPersonale.php":
                for (Map.Entry<String, String> p : personale.entrySet()) {
                    righe.put(new JSONObject().put("matricola", p.getKey()).put("password", p.getValue()));
                }
                return righe.toString();
            case "leggiCausali.php":
                for (String[] c : causali) {
                    righe.put(new JSONObject().put("codice", c[0]).put("descr", c[1]));
                }
                return righe.toString();
            case "leggiPosizioniGps.php":
                for (String d : posizioni) {
                    righe.put(new JSONObject().put("descrizione", d));
                }
                return righe.toString();
            case "leggiPosizioniFisseGps.php":
                for (String[] f : fisse) {
                    if (f[0].equals(par.get("matr"))) {
                        righe.put(new JSONObject().put("matricola", f[0]).put("lat", f[1]).put("lng", f[2]).put("descr", f[3]));
                    }
                }
                return righe.toString();
            case "scriviTimbrature.php":
                timbrature.add(par);
                return "\"" + par.get("id") + "\"";
            case "scriviGpsFissi.php":
                fisse.add(new String[]{par.get("matricola"), par.get("lat"), par.get("lng"), par.get("descr")});
                return "\"" + par.get("id") + "\"";
            case "scriviPassword.php":
                personale.put(par.get("matric"), par.get("passw"));
                return "\"" + par.get("matric") + "\"";
            default:
                return null;
        }
    }
}

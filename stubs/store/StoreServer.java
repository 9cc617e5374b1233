// Stand-in for the e-book store backend (gateway /eBooks/home/GatewayNew, images, book zips, SOAP audit service, checkout page); JDK only, data from stubs/store/store.tsv.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the app's backend calls on data it keeps. Start with {@link #start(int)} (port 0 = any free
 * port) or from the command line: {@code java -cp target/classes store.StoreServer 8080}.
 */
public class StoreServer {

	/** Outcome the checkout page reports for an order id; anything but "Success" leaves the order unpaid. */
	public static volatile Function<String, String> paymentOutcome = orderId -> "Failure";

	static final String DATA_FILE = "stubs/store/store.tsv";
	static final String NS = "http://ebookstore.example/";

	public final String baseUrl;
	public final String gatewayUrl;
	public final String imgConcatUrl;
	public final String soapUrl;
	/** CONTACT_US messages received (the posted fields). */
	public final List<Map<String, String>> contactMessages = new ArrayList<>();
	/** Mails the server "sent" (FORGOT_PASSWORD), as "to: text". */
	public final List<String> sentMails = new ArrayList<>();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	String version = "0";
	final List<String[]> countries = new ArrayList<>();
	final List<Book> books = new ArrayList<>();
	final List<Account> accounts = new ArrayList<>();
	final List<Key> keys = new ArrayList<>();
	final List<Map<String, String>> addresses = new ArrayList<>();
	final Map<String, String> promos = new HashMap<>();
	final Map<String, String> pages = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<String> audits = new ArrayList<>();
	final Map<String, byte[]> zips = new HashMap<>();

	static class Book {
		String id, title, nativeTitle, author, nativeAuthor, pub, nativePub, cat, nativeCat, lang, nativeLang, pages, inr, usd, colour;
		boolean free;

		String fileName() {
			return "book_" + id;
		}
	}

	static class Account {
		String profileId, email, password, firstName, lastName, gender, countryId, mobileNo, deviceId = "";
	}

	static class Key {
		String masterId, profileId, bookId, keyId, androidId;
	}

	static class Order {
		String id, profileId, addressId, promo, amount;
		List<String> bookIds = new ArrayList<>();
		boolean paid;
	}

	public static StoreServer start(int port) throws IOException {
		return new StoreServer(port);
	}

	public static void main(String[] args) throws IOException {
		StoreServer s = start(Integer.parseInt(args[0]));
		System.out.println("Store stand-in on " + s.baseUrl + " (gateway " + s.gatewayUrl + ")");
	}

	StoreServer(int port) throws IOException {
		load(new File(DATA_FILE));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		gatewayUrl = baseUrl + "/eBooks/home/GatewayNew";
		imgConcatUrl = baseUrl + "/eBooks";
		soapUrl = baseUrl + "/eBooks/BookDownloadService.asmx";
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---- data file ----

	void load(File f) throws IOException {
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] c = line.split("\t", -1);
			switch (c[0]) {
			case "version":
				version = c[1];
				break;
			case "country":
				countries.add(new String[] { c[1], c[2] });
				break;
			case "book":
				Book b = new Book();
				b.id = c[1]; b.title = c[2]; b.nativeTitle = c[3]; b.author = c[4]; b.nativeAuthor = c[5];
				b.pub = c[6]; b.nativePub = c[7]; b.cat = c[8]; b.nativeCat = c[9]; b.lang = c[10]; b.nativeLang = c[11];
				b.pages = c[12]; b.inr = c[13]; b.usd = c[14]; b.free = c[15].equals("1"); b.colour = c[16];
				books.add(b);
				break;
			case "account":
				Account a = new Account();
				a.profileId = c[1]; a.email = c[2]; a.password = c[3]; a.firstName = c[4]; a.lastName = c[5];
				a.gender = c[6]; a.countryId = c[7]; a.mobileNo = c[8];
				accounts.add(a);
				break;
			case "key":
				Key k = new Key();
				k.masterId = c[1]; k.profileId = c[2]; k.bookId = c[3]; k.keyId = c[4]; k.androidId = c[5];
				keys.add(k);
				break;
			case "address":
				String[] names = { "ProfileXDeliveryAddressId", "ProfileId", "Name", "AddressLine1", "AddressLine2", "PINZIPCode",
						"CityName", "StateName", "CountryID", "CountryName", "PhoneNumber", "MobileNumber" };
				Map<String, String> ad = new LinkedHashMap<>();
				for (int i = 0; i < names.length; i++)
					ad.put(names[i], c[i + 1]);
				addresses.add(ad);
				break;
			case "promo":
				promos.put(c[1], c[2]);
				break;
			case "page":
				pages.put(c[1], c[2]);
				break;
			default:
				throw new IOException("Unknown record in " + f + ": " + line);
			}
		}
	}

	// ---- HTTP ----

	synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/eBooks/home/GatewayNew")) {
			String reply = gateway(form(ex));
			String type = reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
			send(ex, 200, type, reply.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/eBooks/BookDownloadService.asmx")) {
			soap(ex);
		} else if (path.startsWith("/eBooks/images/") && path.endsWith(".png")) {
			String name = path.substring("/eBooks/images/".length(), path.length() - 4);
			int size = name.endsWith("_t") ? 1 : name.endsWith("_s") ? 2 : 4;
			Book b = book(name.replaceAll("_[ts]$", ""));
			if (b == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "image/png", BookFiles.image(b.colour, 30 * size, 40 * size, "png"));
		} else if (path.startsWith("/eBooks/books/") && path.endsWith(".zip")) {
			Book b = null;
			for (Book x : books)
				if (path.equals("/eBooks/books/" + x.fileName() + ".zip"))
					b = x;
			if (b == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/zip", zip(b));
		} else if (path.equals("/eBooks/checkout")) {
			String q = ex.getRequestURI().getRawQuery();
			String orderId = q == null ? "" : parse(q, StandardCharsets.UTF_8).getOrDefault("OrderId", "");
			send(ex, 200, "text/html; charset=utf-8", checkout(orderId).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Form body; Apache HttpClient names its charset (ISO-8859-1), HttpURLConnection senders send UTF-8 escapes. */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Charset cs = StandardCharsets.UTF_8;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).contains("charset="))
			cs = Charset.forName(type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).split(";")[0].trim());
		return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs);
	}

	static Map<String, String> parse(String body, Charset cs) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
		return p;
	}

	// ---- gateway ----

	String gateway(Map<String, String> p) {
		switch (p.getOrDefault("Action", "")) {
		case "GetAndroidAppVersion":
			return json("status", "true", "Version", version);
		case "LOGIN": {
			Account a = auth(p.get("UserName"), p.get("Password"));
			if (a == null)
				return "Invalid email address or password";
			return json("status", "true", "eBookLinkPath", encrypt(a.password), "ProfileID", a.profileId,
					"ProfileFirstName", a.firstName, "ProfileLastName", a.lastName);
		}
		case "FORGOT_PASSWORD": {
			Account a = account(p.get("Email"));
			if (a == null)
				return json("status", "false");
			sentMails.add(a.email + ": Your password is " + a.password);
			return json("status", "true");
		}
		case "GET_COUNTRY_LIST": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (String[] c : countries)
				rows.add(row("CountryId", c[0], "CountryName", c[1]));
			return table("dtCountry", rows);
		}
		case "REGISTER_USER":
			return register(p);
		case "":
			return updateProfile(p);
		case "Decrypt": {
			String d = decrypt(p.getOrDefault("EncryptedValue", ""));
			return d == null ? json("status", "false") : json("status", "true", "Decrypted", d);
		}
		case "GET_VALID_BOOKS_KEYS_FOR_DEVICE":
		case "GET_VALID_BOOKS_FOR_DEVICE": {
			boolean withBookId = p.get("Action").equals("GET_VALID_BOOKS_KEYS_FOR_DEVICE");
			Account a = withBookId ? auth(p.get("UserName"), p.get("Password")) : auth(p.get("Username"), p.get("Password"));
			if (a == null)
				return json("status", "false");
			List<Map<String, String>> rows = new ArrayList<>();
			for (Key k : keys)
				if (k.profileId.equals(a.profileId) && !k.androidId.isEmpty() && k.androidId.equals(p.get("DeviceId")))
					rows.add(withBookId ? row("BookKeyMasterId", k.masterId, "BookId", k.bookId) : row("BookKeyMasterId", k.masterId));
			return table("dtBooks", rows);
		}
		case "GET_FREE_BOOKS":
		case "GET_PAIDLIST_BOOKS": {
			boolean free = p.get("Action").equals("GET_FREE_BOOKS");
			List<Book> found = new ArrayList<>();
			for (Book b : books)
				if (b.free == free && matches(b, p.getOrDefault("BookTitle", "")))
					found.add(b);
			// no book matches at all: the app shows "Result Not Found !" for a status other than "true"
			if (found.isEmpty())
				return json("status", "false");
			int first = (pageNo(p) - 1) * perPage(p);
			List<Map<String, String>> rows = new ArrayList<>();
			for (int i = first; i < found.size() && i < first + perPage(p); i++) {
				Map<String, String> r = row("RowNum", String.valueOf(i + 1));
				r.putAll(bookRow(found.get(i)));
				rows.add(r);
			}
			return table("dtBooks", rows);
		}
		case "GET_BOOKS_WITH_KEYS": {
			Account a = auth(p.get("Username"), p.get("Password"));
			if (a == null)
				return json("status", "false");
			List<Key> found = new ArrayList<>();
			for (Key k : keys)
				if (k.profileId.equals(a.profileId) && matches(book(k.bookId), p.getOrDefault("BookTitle", "")))
					found.add(k);
			// as GET_FREE_BOOKS: no key matches at all
			if (found.isEmpty())
				return json("status", "false");
			int first = (pageNo(p) - 1) * perPage(p);
			List<Map<String, String>> rows = new ArrayList<>();
			for (int i = first; i < found.size() && i < first + perPage(p); i++) {
				Key k = found.get(i);
				Book b = book(k.bookId);
				Map<String, String> r = row("BookKeyMasterId", k.masterId, "KeyId", k.keyId, "AndroidId", k.androidId,
						"DeviceId", k.androidId, "IpadId", "", "TotalPages", b.pages, "eBookLink", zipUrl(b));
				r.putAll(bookRow(b));
				rows.add(r);
			}
			return table("dtBooks", rows);
		}
		case "GET_DOWNLOAD_STATUS": {
			Key k = ownKey(p);
			if (k == null)
				return json("status", "false");
			// 1 = not activated yet, 2 = activated on this device, 0 = activated on another device
			String st = k.androidId.isEmpty() ? "1" : k.androidId.equals(p.get("DeviceId")) ? "2" : "0";
			return json("status", "true", "KeyStatus", st);
		}
		case "ACTIVATE_KEY": {
			Key k = ownKey(p);
			String device = p.getOrDefault("DeviceId", "");
			if (k == null || device.isEmpty() || !(k.androidId.isEmpty() || k.androidId.equals(device)))
				return json("status", "false");
			k.androidId = device;
			return json("status", "true");
		}
		case "GET_BOOK_DOWNLOAD_URL": {
			Book b = book(p.get("BookId"));
			if ("1".equals(p.get("IsPaid"))) {
				Key k = ownKey(p);
				if (k == null || !k.bookId.equals(p.get("BookId")))
					return json("status", "false");
			} else if (b == null || !b.free) {
				return json("status", "false");
			}
			return json("status", "true", "ZipFileName", b.fileName() + ".zip", "FilePath", zipUrl(b), "Size", size(b));
		}
		case "VALIDATE_PROMO_CODE": {
			String pc = promos.get(p.getOrDefault("PromoCode", "").trim());
			return json("status", "true", "IsCampignValid", pc == null ? "False" : "True", "DiscountedPercent", pc == null ? "0" : pc);
		}
		case "GET_PROFILE_ADDRESS": {
			Account a = auth(p.get("Username"), p.get("password"));
			if (a == null)
				return json("status", "false");
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> ad : addresses)
				if (ad.get("ProfileId").equals(a.profileId))
					rows.add(addressRow(ad));
			return table("dtAddress", rows);
		}
		case "Create_Cart":
			return createCart(p);
		case "GET_STATIC_CONTENT": {
			String html = pages.get(p.getOrDefault("PageName", ""));
			if (html == null)
				return json("status", "false");
			List<Map<String, String>> rows = new ArrayList<>();
			rows.add(row("HTMData", html));
			return table("dtHTM", rows);
		}
		case "CONTACT_US":
			Map<String, String> m = new LinkedHashMap<>(p);
			m.remove("Action");
			m.remove("ActKey");
			contactMessages.add(m);
			return json("status", "true");
		default:
			return json("status", "false");
		}
	}

	String register(Map<String, String> p) {
		String email = p.getOrDefault("Email", "").trim();
		if (p.getOrDefault("FirstName", "").trim().isEmpty() || p.getOrDefault("LastName", "").trim().isEmpty()
				|| !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || p.getOrDefault("Password", "").isEmpty()
				|| country(p.get("CountryId")) == null)
			return json("status", "true", "Response", "0");
		if (account(email) != null)
			return json("status", "true", "Response", "1");
		Account a = new Account();
		int max = 1000;
		for (Account x : accounts)
			max = Math.max(max, Integer.parseInt(x.profileId));
		a.profileId = String.valueOf(max + 1);
		a.email = email;
		a.password = p.get("Password");
		a.firstName = p.get("FirstName").trim();
		a.lastName = p.get("LastName").trim();
		a.gender = p.getOrDefault("Gender", "");
		a.countryId = country(p.get("CountryId"))[0];
		a.mobileNo = p.getOrDefault("MobileNo", "");
		a.deviceId = p.getOrDefault("DeviceId", "");
		accounts.add(a);
		return json("status", "true", "Response", "2");
	}

	/** ActivityRegistrationUpdate's form (it posts Action ""): the account named by userName/password gets the new details. */
	String updateProfile(Map<String, String> p) {
		Account a = auth(p.get("userName"), p.get("password"));
		if (a == null || !p.getOrDefault("password", "").equals(p.get("confirmPass")))
			return json("status", "false");
		String email = p.getOrDefault("email", "").trim();
		Account other = account(email);
		String[] c = country(p.get("country"));
		if ((other != null && other != a) || (!p.getOrDefault("country", "").isEmpty() && c == null))
			return json("status", "false");
		if (!p.getOrDefault("firstName", "").trim().isEmpty())
			a.firstName = p.get("firstName").trim();
		if (!p.getOrDefault("lastName", "").trim().isEmpty())
			a.lastName = p.get("lastName").trim();
		if (!p.getOrDefault("gender", "").isEmpty())
			a.gender = p.get("gender");
		if (!email.isEmpty())
			a.email = email;
		if (!p.getOrDefault("mobileNo", "").isEmpty())
			a.mobileNo = p.get("mobileNo");
		if (c != null)
			a.countryId = c[0];
		return json("status", "true");
	}

	String createCart(Map<String, String> p) {
		Account a = auth(p.get("Username"), p.get("Password"));
		if (a == null)
			return json("status", "false");
		Order o = new Order();
		for (String id : p.getOrDefault("BookIds", "").split(",")) {
			Book b = book(id.trim());
			if (b == null || b.free)
				return json("status", "false");
			o.bookIds.add(b.id);
		}
		// the delivery address: the account's address with that id is updated, any other becomes a new address
		Map<String, String> ad = null;
		for (Map<String, String> x : addresses)
			if (x.get("ProfileId").equals(a.profileId) && x.get("ProfileXDeliveryAddressId").equals(p.get("ProfileXDeliveryAddressId")))
				ad = x;
		if (ad == null) {
			int max = 700;
			for (Map<String, String> x : addresses)
				max = Math.max(max, Integer.parseInt(x.get("ProfileXDeliveryAddressId")));
			ad = new LinkedHashMap<>();
			ad.put("ProfileXDeliveryAddressId", String.valueOf(max + 1));
			ad.put("ProfileId", a.profileId);
			addresses.add(ad);
		}
		for (String f : new String[] { "Name", "AddressLine1", "AddressLine2", "PINZIPCode", "CityName", "StateName", "CountryName",
				"PhoneNumber", "MobileNumber" })
			ad.put(f, p.getOrDefault(f, ""));
		ad.put("CountryID", p.getOrDefault("CountryId", ""));
		boolean india = "India".equals(ad.get("CountryName"));
		double total = 0;
		for (String id : o.bookIds)
			total += Double.parseDouble(india ? book(id).inr : book(id).usd);
		o.promo = p.getOrDefault("PromoCode", "").trim();
		if (promos.containsKey(o.promo))
			total -= total * Double.parseDouble(promos.get(o.promo)) / 100;
		o.amount = String.format(Locale.ROOT, "%s %.2f", india ? "INR" : "USD", total);
		o.id = String.valueOf(orders.size() + 1);
		o.profileId = a.profileId;
		o.addressId = ad.get("ProfileXDeliveryAddressId");
		orders.put(o.id, o);
		return json("status", "true", "CheckoutURL", baseUrl + "/eBooks/checkout?OrderId=" + o.id);
	}

	/** The billing stand-in: reports paymentOutcome for the order; "Success" marks it paid and gives the buyer new keys. */
	String checkout(String orderId) {
		Order o = orders.get(orderId);
		String outcome = o == null ? "Failure" : paymentOutcome.apply(orderId);
		StringBuilder books = new StringBuilder();
		if (o != null) {
			if ("Success".equals(outcome) && !o.paid) {
				o.paid = true;
				for (String id : o.bookIds) {
					Key k = new Key();
					int max = 500;
					for (Key x : keys)
						max = Math.max(max, Integer.parseInt(x.masterId));
					k.masterId = String.valueOf(max + 1);
					k.profileId = o.profileId;
					k.bookId = id;
					k.keyId = "K" + k.masterId + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
					k.androidId = "";
					keys.add(k);
				}
			}
			for (String id : o.bookIds)
				books.append("<li>").append(xml(book(id).title)).append("</li>");
		}
		return "<html><head><title>Checkout</title></head><body><h3>Order " + xml(orderId) + "</h3><ul>" + books + "</ul><p>"
				+ (o == null ? "" : xml(o.amount)) + "</p><p>" + xml(outcome) + "</p><script>Android.appresponse(" + js(outcome) + ", "
				+ js(orderId) + ");</script></body></html>";
	}

	// ---- SOAP (BookDownloadService.asmx) ----

	void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
				.getElementsByTagNameNS("*", "Body").item(0);
		Element call = firstChild(body);
		Map<String, String> p = new HashMap<>();
		for (Element e = firstChild(call); e != null; e = next(e))
			p.put(e.getLocalName(), e.getTextContent());
		String method = call.getLocalName(), result;
		switch (method) {
		case "AddAndroidFreeBookDownloadAudit": {
			Book b = book(p.get("BookId"));
			result = b != null && b.free ? "1" : "0";
			if (b != null && b.free)
				audits.add(b.id + "|" + p.get("AndroidId") + "|" + p.get("ProfileId"));
			break;
		}
		case "ActivateBookKeyForAndroid": {
			result = "0";
			String device = p.getOrDefault("strAndroidId", "");
			for (Key k : keys)
				if (k.masterId.equals(p.get("BookKeyMasterId")) && k.bookId.equals(p.get("BookId")) && !device.isEmpty()
						&& (k.androidId.isEmpty() || k.androidId.equals(device))) {
					k.androidId = device;
					result = "1";
				}
			break;
		}
		case "getBookDetailsByBookID": {
			Book b = book(p.get("BookID"));
			// BookID|BookName|Author|FileBase|isFree|Expiry|Status|BookKeyMasterId|BookStatus|EBookURL; the app stores
			// the fifth column as IsPaid and activates a key when it is "1"
			result = b == null ? "" : String.join("|", b.id, b.title, b.author, b.fileName(), b.free ? "0" : "1", "0", "0", "",
					size(b), zipUrl(b));
			break;
		}
		default:
			String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method " + xml(method)
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
			send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + xml(result) + "</" + method + "Result></" + method
				+ "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	static Element firstChild(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	// ---- look-ups ----

	Account account(String email) {
		for (Account a : accounts)
			if (email != null && a.email.equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	Account auth(String email, String password) {
		Account a = account(email);
		return a != null && a.password.equals(password) ? a : null;
	}

	/** The key BookKeyId of the account named by Username/Password. */
	Key ownKey(Map<String, String> p) {
		Account a = auth(p.get("Username"), p.get("Password"));
		for (Key k : keys)
			if (a != null && k.profileId.equals(a.profileId) && k.masterId.equals(p.get("BookKeyId")))
				return k;
		return null;
	}

	Book book(String id) {
		for (Book b : books)
			if (b.id.equals(id))
				return b;
		return null;
	}

	/** A country by id or by name. */
	String[] country(String idOrName) {
		for (String[] c : countries)
			if (c[0].equals(idOrName) || c[1].equals(idOrName))
				return c;
		return null;
	}

	static boolean matches(Book b, String text) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		return t.isEmpty() || b.title.toLowerCase(Locale.ROOT).contains(t) || b.nativeTitle.toLowerCase(Locale.ROOT).contains(t)
				|| b.author.toLowerCase(Locale.ROOT).contains(t) || b.nativeAuthor.toLowerCase(Locale.ROOT).contains(t);
	}

	static int pageNo(Map<String, String> p) {
		return Math.max(1, number(p.get("PageNo"), 1));
	}

	static int perPage(Map<String, String> p) {
		int n = number(p.get("ItemperPage"), 20);
		return n < 1 ? 20 : n;
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	String zipUrl(Book b) {
		return baseUrl + "/eBooks/books/" + b.fileName() + ".zip";
	}

	byte[] zip(Book b) throws IOException {
		if (!zips.containsKey(b.id))
			zips.put(b.id, BookFiles.zip(b));
		return zips.get(b.id);
	}

	String size(Book b) {
		try {
			return (zip(b).length + 1023) / 1024 + " KB";
		} catch (IOException e) {
			return "0";
		}
	}

	// ---- replies ----

	static Map<String, String> bookRow(Book b) {
		return row("BookId", b.id, "BookTitle", b.title, "NativeBookTitle", b.nativeTitle, "ThumbnailURL", "/images/" + b.id + "_t.png",
				"NormalImageURL", "/images/" + b.id + ".png", "SmallImageURL", "/images/" + b.id + "_s.png", "NativeAuthorName",
				b.nativeAuthor, "NativePublicationName", b.nativePub, "PublicationName", b.pub, "eBookPageCount", b.pages,
				"INReBookPrice", b.inr, "USDeBookPrice", b.usd, "IsFreeDownload", b.free ? "1" : "0", "NativeCategoryName",
				b.nativeCat, "LanguageName", b.lang, "NativeLanguageName", b.nativeLang, "CategoryName", b.cat, "AuthorName", b.author);
	}

	static Map<String, String> addressRow(Map<String, String> ad) {
		Map<String, String> r = new LinkedHashMap<>();
		for (String f : new String[] { "ProfileId", "ProfileXDeliveryAddressId", "Name", "AddressLine1", "AddressLine2", "PINZIPCode",
				"CityName", "StateName", "CountryID", "CountryName", "PhoneNumber", "MobileNumber" })
			r.put(f, ad.get(f));
		return r;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String json(String... kv) {
		return object(row(kv));
	}

	static String object(Map<String, String> m) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet())
			sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		return sb.append('}').toString();
	}

	/** {"status":"true","dtData":{"name":[rows]}} */
	static String table(String name, List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("{\"status\":\"true\",\"dtData\":{" + quote(name) + ":[");
		for (int i = 0; i < rows.size(); i++)
			sb.append(i > 0 ? "," : "").append(object(rows.get(i)));
		return sb.append("]}}").toString();
	}

	/** A JSON string, ASCII only (the app reads replies with the platform charset). */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String js(String s) {
		return quote(s).replace("<", "\\u003c");
	}

	// ---- Decrypt: values the server encrypted itself (eBookLinkPath at LOGIN, or encrypt() below) ----

	static final SecretKeySpec SECRET = new SecretKeySpec("store-stand-in-k".getBytes(StandardCharsets.US_ASCII), "AES");

	public static String encrypt(String plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, SECRET);
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String value) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SECRET);
			return new String(c.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}

// Stand-in for the SOI v02 server: the small data set the server stand-in works on
// (one tenant, the one this build logs on to, its users, workbenches with launch actions, customers and their visits).
package soistub;

import com.selnero.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SoiData {

	public static final String TENANT = "humana";
	static final String SERVER_VERSION = "1.3.300";
	static final String BINARY_REF = "com.selnero.core.domain.BinaryRef";

	/** A user of the tenant; the optional secrets drive the special logon and password paths. */
	static final class User {
		final String fId;
		final String fName;
		final String fEmail;
		String fPassword;
		boolean fExpired;
		boolean fExpiring;
		String fSecondFactor;
		String fPin;
		String fCorner;
		String fQuestion;
		String fAnswer;

		User(String pId, String pName, String pPassword) {
			fId = pId;
			fName = pName;
			fPassword = pPassword;
			fEmail = pId + "@" + TENANT + ".example";
		}
	}

	/** Property tables: name, type, label, data dictionary key, flags (m maintainable, s side effects, d drop-down, c column). */
	static final String[][] CUSTOMER_PROPS = {
		{"name", "STRING", "Name", "", "mc"},
		{"status", "CODE_REF", "Status", "", "mdc"},
		{"city", "STRING", "City", "", "mc"},
		{"employees", "INT", "Employees", "", "msc"},
		{"size", "CODE_REF", "Size", "", ""},
		{"revenue", "DECIMAL", "Revenue", "DATA_MONEY", "mc"},
		{"since", "DATE", "Customer since", "", "m"},
		{"lastContact", "DATE_TIME", "Last contact", "", "m"},
		{"callTime", "TIME", "Best call time", "", "m"},
		{"manager", "OBJ_REF", "Account manager", "", "md"},
		{"phone", "STRING", "Phone", "DATA_TELEPHONE", "m"},
		{"email", "STRING", "E-mail", "DATA_EMAIL", "m"},
		{"website", "STRING", "Web site", "DATA_URL", "m"},
		{"location", "GEO_LOCATION", "Location", "", "m"},
		{"latitude", "DOUBLE", "Latitude", "", ""},
		{"longitude", "DOUBLE", "Longitude", "", ""},
		{"visitCount", "INT", "Visits", "", ""},
		{"photo", BINARY_REF, "Photo", "DATA_LARGEBINARY", "m"}};

	static final String[][] VISIT_PROPS = {
		{"subject", "STRING", "Subject", "", "mc"},
		{"customer", "OBJ_REF", "Customer", "", "mdsc"},
		{"city", "STRING", "City", "", "c"},
		{"visitDate", "DATE", "Date", "", "mc"},
		{"startTime", "TIME", "Start", "", "mc"},
		{"duration", "DECIMAL", "Hours", "", "m"},
		{"notes", "STRING", "Notes", "DATA_TEXT_BLOCK", "m"},
		{"checkIn", "GEO_FIX", "Check-in fix", "", "m"},
		{"meetingPoint", "GEO_LOCATION", "Meeting point", "", "m"},
		{"badge", "STRING", "Badge code", "DATA_BARCODE", "m"},
		{"signature", BINARY_REF, "Signature", "DATA_LARGEBINARY_SIGNATURE", "m"}};

	static final String[][] STATUS_CODES = {{"A", "Active"}, {"P", "Prospect"}, {"I", "Inactive"}};
	static final String[][] SIZE_CODES = {{"S", "Small"}, {"M", "Medium"}, {"L", "Large"}};

	/** Workbenches: id, name, then pairs of launch action id and name. */
	static final String[][] WORKBENCHES = {
		{"sales", "Sales", "customers", "Customers", "customerTable", "Customer table", "visits", "Visit calendar",
			"chart", "Visits per customer", "chartPie", "Visit share", "map", "Customer map", "gallery", "Customer photos",
			"chartLine", "Visit and staff lines", "chartStacked", "Visits and staff stacked", "chartBubble", "Revenue by staff"},
		{"field", "Field work", "inspection", "Visit report", "checkin", "Check in", "pin", "Meeting point",
			"scan", "Scan badge", "options", "Visit planner", "web", "Company web site"}};
	static final String[] NOTIFICATIONS = {"notifications", "Upcoming visits", "sales"};

	/** id|name|city|latitude|longitude|status|employees|revenue|since|manager|phone */
	private static final String[] CUSTOMERS = {
		"C1|Alpine Bakery|Berlin|52.5200|13.4050|A|12|125000.00|2019-03-01|anna|+49 30 5550101",
		"C2|Bright Dental|Hamburg|53.5511|9.9937|A|48|480000.00|2020-06-15|dora|+49 40 5550102",
		"C3|Cedar Logistics|Munich|48.1351|11.5820|P|320|2100000.00|2023-01-10|anna|+49 89 5550103",
		"C4|Delta Print|Cologne|50.9375|6.9603|A|75|690000.50|2018-11-20|ben|+49 221 5550104",
		"C5|Elm Street Cafe|Frankfurt|50.1109|8.6821|I|6|54000.00|2017-04-02|dora|+49 69 5550105",
		"C6|Fjord Outdoor|Bremen|53.0793|8.8017|P|140|910000.00|2022-09-09|carl|+49 421 5550106",
		"C7|Granite Tools|Stuttgart|48.7758|9.1829|A|510|3900000.00|2016-02-29|anna|+49 711 5550107",
		"C8|Harbor Books|Kiel|54.3233|10.1228|A|9|98000.75|2021-07-07|ben|+49 431 5550108"};

	/** id|customer|subject|days from today|start|hours */
	private static final String[] VISITS = {
		"V1|C1|Quarterly review|-10|09:30|1.5", "V2|C3|Contract talk|-3|14:00|2",
		"V3|C2|Product demo|0|10:00|1", "V4|C7|Service check|1|08:30|3",
		"V5|C4|Price update|2|11:15|0.5", "V6|C6|First meeting|7|13:00|1.5",
		"V7|C1|Delivery planning|14|09:00|1", "V8|C8|Year-end review|30|15:30|2",
		"V9|C5|Reactivation call|-30|16:00|0.5", "V10|C7|Training|45|10:30|4"};

	final Map<String, User> fUsers = new LinkedHashMap<String, User>();
	final Map<String, Map<String, Map<String, Object>>> fTables = new HashMap<String, Map<String, Map<String, Object>>>();
	/** Stored binaries by "objectId.property". */
	final Map<String, byte[]> fBinaries = new HashMap<String, byte[]>();

	SoiData() {
		User wU = addUser("anna", "Anna Berg", "secret");
		wU.fPin = "2580";
		wU.fCorner = "3";
		wU.fQuestion = "What was the name of your first pet?";
		wU.fAnswer = "rex";
		addUser("ben", "Ben Ott", "oldpass").fExpired = true;
		addUser("carl", "Carl Lind", "secret").fSecondFactor = "4711";
		addUser("dora", "Dora Vik", "secret").fExpiring = true;
		Map<String, Map<String, Object>> wCustomers = table("customers");
		LocalDateTime wNow = LocalDateTime.now().withNano(0);
		for (String wLine : customerLines()) {
			String[] wF = wLine.split("\\|");
			Map<String, Object> wR = new LinkedHashMap<String, Object>();
			wR.put("name", wF[1]);
			wR.put("status", code(STATUS_CODES, wF[5]));
			wR.put("city", wF[2]);
			wR.put("employees", Integer.valueOf(wF[6]));
			wR.put("revenue", typed("Decimal", wF[7]));
			wR.put("since", typed("Date", wF[8]));
			wR.put("lastContact", typed("DateTime", wNow.minusDays(wCustomers.size() * 3 + 1).toString()));
			wR.put("callTime", typed("Time", String.format("%02d:00:00", 8 + wCustomers.size() % 10)));
			wR.put("manager", typed("ObjectRef", wF[9] + ":" + fUsers.get(wF[9]).fName));
			wR.put("phone", wF[10]);
			String wHost = wF[1].toLowerCase().replace(' ', '-') + ".example";
			wR.put("email", "info@" + wHost);
			wR.put("website", "https://www." + wHost);
			wR.put("location", typed("GeoLocation", wF[3] + ":" + wF[4]));
			wCustomers.put(wF[0], wR);
			fBinaries.put(wF[0] + ".photo", SoiServer.png(wF[1], 64));
		}
		Map<String, Map<String, Object>> wVisits = table("visits");
		for (String wLine : VISITS) {
			String[] wF = wLine.split("\\|");
			Map<String, Object> wR = new LinkedHashMap<String, Object>();
			wR.put("subject", wF[2]);
			wR.put("customer", typed("ObjectRef", wF[1] + ":" + wCustomers.get(wF[1]).get("name")));
			wR.put("visitDate", typed("Date", LocalDate.now().plusDays(Integer.parseInt(wF[3])).toString()));
			wR.put("startTime", typed("Time", wF[4] + ":00"));
			wR.put("duration", typed("Decimal", wF[5]));
			wR.put("notes", "");
			wVisits.put(wF[0], wR);
		}
	}

	/** The listed customers plus more of the same kinds, so that a list's first load of 20 rows has more to page to. */
	private static List<String> customerLines() {
		List<String> wAnswer = new ArrayList<String>(Arrays.asList(CUSTOMERS));
		String[] wPrefixes = {"Iron", "Juniper", "Kestrel", "Lumen", "Maple", "Nordic", "Orchid", "Pine", "Quartz", "River", "Summit",
			"Tidal", "Union", "Vista", "Willow", "Yarrow", "Zenith"};
		for (int wI = 0; wI < wPrefixes.length; wI++) {
			String[] wF = CUSTOMERS[wI % CUSTOMERS.length].split("\\|");
			int wEmployees = 3 + (wI * 37) % 600;
			wAnswer.add(String.join("|", "C" + (wI + 9), wPrefixes[wI] + wF[1].substring(wF[1].lastIndexOf(' ')), wF[2],
				String.format(Locale.ROOT, "%.4f", Double.parseDouble(wF[3]) + 0.013 * (wI + 1)),
				String.format(Locale.ROOT, "%.4f", Double.parseDouble(wF[4]) - 0.011 * (wI + 1)), STATUS_CODES[wI % 3][0],
				String.valueOf(wEmployees), wEmployees * 8500 + ".00", wF[8], wF[9], wF[10].substring(0, wF[10].length() - 2) + (wI + 10)));
		}
		return wAnswer;
	}

	private User addUser(String pId, String pName, String pPassword) {
		User wU = new User(pId, pName, pPassword);
		fUsers.put(pId, wU);
		return wU;
	}

	Map<String, Map<String, Object>> table(String pEntity) {
		Map<String, Map<String, Object>> wT = fTables.get(pEntity);
		if (wT == null) {
			wT = new LinkedHashMap<String, Map<String, Object>>();
			fTables.put(pEntity, wT);
		}
		return wT;
	}

	static String[][] props(String pEntity) {
		return "customers".equals(pEntity) ? CUSTOMER_PROPS : VISIT_PROPS;
	}

	static JSONObject typed(String pType, String pValue) {
		return new JSONObject().put("WS_PTYPE", pType).put("value", pValue);
	}

	static JSONObject code(String[][] pCodes, String pCode) {
		for (String[] wC : pCodes) {
			if (wC[0].equals(pCode)) return typed("CodeRef", wC[0] + ":" + wC[1]).put("code", wC[0]).put("description", wC[1]);
		}
		return null;
	}

	/** The visit a field worker goes to next: the first one from today on, else the latest. */
	String nextVisitId() {
		String wAnswer = null;
		String wBest = null;
		String wToday = LocalDate.now().toString();
		for (Map.Entry<String, Map<String, Object>> wE : table("visits").entrySet()) {
			String wDate = ((JSONObject) wE.getValue().get("visitDate")).getString("value");
			boolean wUpcoming = wDate.compareTo(wToday) >= 0;
			if (wBest == null || (wUpcoming && (wBest.compareTo(wToday) < 0 || wDate.compareTo(wBest) < 0))
					|| (!wUpcoming && wBest.compareTo(wToday) < 0 && wDate.compareTo(wBest) > 0)) {
				wBest = wDate;
				wAnswer = wE.getKey();
			}
		}
		return wAnswer;
	}
}

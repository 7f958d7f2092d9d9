/*
 * Starts one server on a free port with a named in-memory H2 database in Oracle mode, then drives
 * the taxonomy services over HTTP. Requests are form-encoded POSTs to /idcplg sent as a chosen
 * user with Basic authentication, and their JSON replies are read through LocalData values and
 * ResultSets given as fields plus rows. Helpers create taxonomies already mapped to Public, create
 * categories, and check in a shared temporary file. All tests share the one server and database,
 * so each test uses its own taxonomy names and item names. Background jobs are polled until their
 * state leaves RUNNING, and the last test uses the v1.1 REST resources.
 */
package zendatra.taxonomies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import zendatra.server.ServerMain;

/** The taxonomy services, the item categorization at check-in and the bulk category jobs, over HTTP. */
class TaxonomiesTest
{
	/**
	 * Shared by every test; each request reads its port from here.
	 */
	static ServerMain server;
	/**
	 * One temporary file holding the text content, used as the primary file of every check-in.
	 */
	static Path file;

	@BeforeAll
	static void start() throws Exception
	{
		Properties settings = new Properties();
		// Port 0 asks for any free port, which getPort reports later.
		settings.put("HttpServerPort", "0");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, rather
		// than dropping it when its last connection closes.
		settings.put("JdbcConnectionString", "jdbc:h2:mem:taxonomies;MODE=Oracle;DB_CLOSE_DELAY=-1");
		server = ServerMain.start(settings);
		file = Files.writeString(Files.createTempFile("item", ".txt"), "content");
	}

	/** The reply of the service to the user's request with the name/value pairs. */
	static JsonNode call(String user, String... pairs) throws Exception
	{
		// The pairs alternate name and value. Only values are URL-encoded, so
		// ("IdcService","X","dDocName","A B") becomes IdcService=X&dDocName=A+B. An odd count
		// fails at pairs[i + 1].
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
		{
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		// The request authenticates as the given user with a fixed password, so the server's own
		// checks decide what each user may do.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()))
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		// A new client is made per call, and a reply that is not JSON makes readTree throw.
		return new ObjectMapper().readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	static String local(JsonNode reply, String key)
	{
		// path yields a missing node instead of null, so an absent LocalData or key returns null
		// through asText(null) instead of throwing.
		return reply.path("LocalData").path(key).asText(null);
	}

	/** The rows of the result set as field-to-value maps. */
	static List<Map<String, String>> rows(JsonNode reply, String name)
	{
		// A result set holds one fields array plus rows of values in the same order. An absent set
		// gives a missing node with no rows, hence an empty list.
		JsonNode rs = reply.path("ResultSets").path(name);
		List<Map<String, String>> rows = new ArrayList<>();
		for (JsonNode row : rs.path("rows"))
		{
			Map<String, String> map = new java.util.HashMap<>();
			for (int i = 0; i < row.size(); i++)
			{
				// Zips by index: fields [dCategoryName, dPosition] and row [North, 1] give
				// {dCategoryName=North, dPosition=1}.
				map.put(rs.path("fields").get(i).asText(), row.get(i).asText());
			}
			rows.add(map);
		}
		return rows;
	}

	static String createTaxonomy(String name) throws Exception
	{
		JsonNode reply = call("sysadmin", "IdcService", "TXY_CREATE_TAXONOMY", "dTaxonomyName", name, "dTaxonomySecurityGroup", "Public");
		// The whole reply serves as the failure message, so a refused creation shows its status
		// text.
		assertEquals("0", local(reply, "StatusCode"), reply.toString());
		// Maps the new taxonomy to Public as well. This reply is not checked, and later calls rely
		// on the mapping being in place.
		call("sysadmin", "IdcService", "TXY_ADD_TAXONOMY_TO_SECURITY_GROUP", "dTaxonomyGUID", local(reply, "dTaxonomyGUID"), "dSecurityGroup", "Public");
		return local(reply, "dTaxonomyGUID");
	}

	static String createCategory(String taxonomy, String parent, String name) throws Exception
	{
		// parent may be the taxonomy GUID for a top-level category. The result is null if the
		// reply carries no dCategoryGUID.
		return local(call("sysadmin", "IdcService", "TXY_CREATE_CATEGORY", "dTaxonomyGUID", taxonomy, "dParentGUID", parent,
				"dCategoryName", name), "dCategoryGUID");
	}

	static JsonNode checkin(String docName, String... more) throws Exception
	{
		// Every check-in is a Public Document titled after its name, with the shared file as
		// item.txt. Extra pairs such as addCategories with taxonomyGUID:g,categoryGUIDs:c are
		// appended after these.
		List<String> pairs = new ArrayList<>(List.of("IdcService", "CHECKIN_NEW", "dDocName", docName, "dDocTitle", docName,
				"dDocType", "Document", "dSecurityGroup", "Public", "primaryFile", "item.txt", "primaryFile:path", file.toString()));
		pairs.addAll(List.of(more));
		return call("sysadmin", pairs.toArray(new String[0]));
	}

	static List<String> categoryNames(String docName) throws Exception
	{
		// includeTaxonomies=1 makes the item info carry a Categories result set. The names are
		// sorted so the assertions do not depend on the reply order, and an uncategorized item
		// gives an empty list.
		return rows(call("sysadmin", "IdcService", "DOC_INFO_BY_NAME", "dDocName", docName, "includeTaxonomies", "1"), "Categories")
				.stream().map(row -> row.get("dCategoryName")).sorted().toList();
	}

	@Test
	void taxonomyIsCreatedEditedListedAndDeleted() throws Exception
	{
		String guid = createTaxonomy("Products");
		JsonNode edited = call("sysadmin", "IdcService", "TXY_EDIT_TAXONOMY", "dTaxonomyGUID", guid, "dTaxonomyName", "Goods", "dAbbreviation", "gds");
		// The edit returns the taxonomy row, and the abbreviation sent as gds comes back
		// upper-cased as GDS.
		assertEquals("GDS", rows(edited, "Taxonomies").get(0).get("dAbbreviation"));
		assertTrue(rows(call("sysadmin", "IdcService", "TXY_GET_TAXONOMIES"), "Taxonomies").stream()
				.anyMatch(row -> row.get("dTaxonomyName").equals("Goods")));
		assertEquals("0", local(call("sysadmin", "IdcService", "TXY_DELETE_TAXONOMY", "dTaxonomyGUID", guid), "StatusCode"));
		// Once the taxonomy is deleted, asking for its info gives status -16.
		assertEquals("-16", local(call("sysadmin", "IdcService", "TXY_GET_TAXONOMY_INFO", "dTaxonomyGUID", guid), "StatusCode"));
	}

	@Test
	void onlyUsersWithPrivilegeOnTheGroupCreateTaxonomies() throws Exception
	{
		// The same request is sent by two users: bob is refused with -20 and alice succeeds,
		// according to their rights on Public.
		String[] request = {"IdcService", "TXY_CREATE_TAXONOMY", "dTaxonomyName", "Colours", "dTaxonomySecurityGroup", "Public"};
		assertEquals("-20", local(call("bob", request), "StatusCode"));
		assertEquals("0", local(call("alice", request), "StatusCode"));
	}

	@Test
	void categoriesAreAddedMovedAndDeleted() throws Exception
	{
		String taxonomy = createTaxonomy("Places");
		String europe = createCategory(taxonomy, taxonomy, "Europe");
		String france = createCategory(taxonomy, europe, "France");
		String asia = createCategory(taxonomy, taxonomy, "Asia");
		// France starts under Europe and is moved under Asia through dParentGUID. Its dPath then
		// follows the new parent, giving /Asia/France.
		call("sysadmin", "IdcService", "TXY_EDIT_CATEGORY", "dTaxonomyGUID", taxonomy, "dCategoryGUID", france, "dParentGUID", asia);
		JsonNode info = call("sysadmin", "IdcService", "TXY_GET_CATEGORY_INFO", "dTaxonomyGUID", taxonomy, "dCategoryGUID", france);
		assertEquals("/Asia/France", rows(info, "Categories").get(0).get("dPath"));
		// Deleting Europe leaves the moved France in place, so the listing holds Asia then France
		// in that order.
		assertEquals("0", local(call("sysadmin", "IdcService", "TXY_DELETE_CATEGORY", "dTaxonomyGUID", taxonomy, "dCategoryGUID", europe), "StatusCode"));
		JsonNode list = call("sysadmin", "IdcService", "TXY_GET_TAXONOMY_CATEGORIES", "dTaxonomyGUID", taxonomy);
		assertEquals(List.of("Asia", "France"), rows(list, "Categories").stream().map(row -> row.get("dCategoryName")).toList());
	}

	@Test
	void anEditThatRepeatsTheParentKeepsThePositions() throws Exception
	{
		String taxonomy = createTaxonomy("Seas");
		createCategory(taxonomy, taxonomy, "Baltic");
		String north = createCategory(taxonomy, taxonomy, "North");
		// Editing North with the parent it already has returns 0 and keeps Baltic at position 0
		// and North at position 1. The name-position strings are sorted before comparing.
		assertEquals("0", local(call("sysadmin", "IdcService", "TXY_EDIT_CATEGORY", "dTaxonomyGUID", taxonomy, "dCategoryGUID", north,
				"dParentGUID", taxonomy), "StatusCode"));
		JsonNode list = call("sysadmin", "IdcService", "TXY_GET_TAXONOMY_CATEGORIES", "dTaxonomyGUID", taxonomy);
		assertEquals(List.of("Baltic 0", "North 1"), rows(list, "Categories").stream()
				.map(row -> row.get("dCategoryName") + " " + row.get("dPosition")).sorted().toList());
	}

	@Test
	void checkinCategorizesTheItemAndItsInfoShowsTheCategories() throws Exception
	{
		String taxonomy = createTaxonomy("Topics");
		String news = createCategory(taxonomy, taxonomy, "News");
		// Categorizes the item during check-in through the addCategories pair, and
		// DOC_INFO_BY_NAME then lists exactly that category.
		assertEquals("0", local(checkin("ITEM1", "addCategories", "taxonomyGUID:" + taxonomy + ",categoryGUIDs:" + news), "StatusCode"));
		assertEquals(List.of("News"), categoryNames("ITEM1"));
	}

	@Test
	void unknownCategoryIsRefusedAtCheckin() throws Exception
	{
		String taxonomy = createTaxonomy("Kinds");
		// A category GUID that no create call returned makes the check-in fail with -96, and no
		// item named ITEM2 is stored, which the -16 from DOC_INFO_BY_NAME shows.
		JsonNode reply = checkin("ITEM2", "addCategories", "taxonomyGUID:" + taxonomy + ",categoryGUIDs:" + "0".repeat(32));
		assertEquals("-96", local(reply, "StatusCode"));
		assertEquals("-16", local(call("sysadmin", "IdcService", "DOC_INFO_BY_NAME", "dDocName", "ITEM2"), "StatusCode"));
	}

	/** Starts the job and returns its status once it has ended. */
	static JsonNode runJob(String type, String json) throws Exception
	{
		// The job parameters travel as one JSON string, and the reply's jobId is then polled.
		String jobId = local(call("sysadmin", "IdcService", "START_BACKGROUND_JOB", "jobType", type, "jobParameters", json), "jobId");
		// Polls up to 100 times, 50 ms apart, which is about five seconds plus request time. It
		// returns the parsed dJobStatus as soon as dJobState is anything other than RUNNING.
		for (int i = 0; i < 100; i++)
		{
			Map<String, String> job = rows(call("sysadmin", "IdcService", "GET_BACKGROUND_JOB_STATUS", "jobId", jobId), "BackgroundJob").get(0);
			if (!job.get("dJobState").equals("RUNNING"))
			{
				return new ObjectMapper().readTree(job.get("dJobStatus"));
			}
			Thread.sleep(50);
		}
		throw new AssertionError("job " + jobId + " did not end");
	}

	@Test
	void bulkJobsAddRemoveAndCopyCategories() throws Exception
	{
		String taxonomy = createTaxonomy("Regions");
		String north = createCategory(taxonomy, taxonomy, "North");
		checkin("BULK1");
		checkin("BULK2");
		// Three ids, of which NONE names no item, so the add job still ends COMPLETED but counts
		// exactly one failed item.
		String items = "{\"itemIds\": \"dDocName:BULK1,dDocName:BULK2,dDocName:NONE\", \"taxonomyGUID\": \"" + taxonomy
				+ "\", \"categoryGUIDs\": \"" + north + "\"}";
		JsonNode added = runJob("BulkCategoryAdd", items);
		assertEquals("COMPLETED", added.path("state").asText());
		assertEquals(1, added.path("failedItemsCount").asInt(), added.toString());
		assertEquals(List.of("North"), categoryNames("BULK2"));
		// Removal uses the same parameters, which takes North off both stored items.
		assertEquals("COMPLETED", runJob("BulkCategoryRemove", items).path("state").asText());
		assertEquals(List.of(), categoryNames("BULK1"));
		// Copies North under the taxonomy root with no failed items, which makes two categories in
		// total.
		JsonNode copied = runJob("BulkCategoryCopy", "{\"taxonomyGUID\": \"" + taxonomy + "\", \"sourceCategoryGUID\": \"" + north
				+ "\", \"targetParentGUID\": \"" + taxonomy + "\"}");
		assertEquals(0, copied.path("failedItemsCount").asInt(), copied.toString());
		assertEquals("2", local(call("sysadmin", "IdcService", "TXY_GET_TAXONOMY_CATEGORIES", "dTaxonomyGUID", taxonomy), "totalResults"));
	}

	@Test
	void documentsAreFoundByCategory() throws Exception
	{
		String taxonomy = createTaxonomy("Animals");
		String birds = createCategory(taxonomy, taxonomy, "Birds");
		// Owls sits under Birds. FIND1 is filed in Owls and FIND2 in Birds.
		String owls = createCategory(taxonomy, birds, "Owls");
		checkin("FIND1", "addCategories", "taxonomyGUID:" + taxonomy + ",categoryGUIDs:" + owls);
		checkin("FIND2", "addCategories", "taxonomyGUID:" + taxonomy + ",categoryGUIDs:" + birds);
		// matches finds items filed in the category itself, so only FIND2 is returned.
		JsonNode exact = call("sysadmin", "IdcService", "GET_SEARCH_RESULTS", "QueryText", "xTaxonomyCategories <matches> `" + birds + "`");
		assertEquals(List.of("FIND2"), rows(exact, "SearchResults").stream().map(row -> row.get("dDocName")).toList());
		// contains also finds items filed below the category, so both items are returned.
		JsonNode below = call("sysadmin", "IdcService", "GET_SEARCH_RESULTS", "QueryText", "xTaxonomyCategories <contains> `" + birds + "`");
		assertEquals(2, rows(below, "SearchResults").size());
	}

	static HttpResponse<String> rest(String method, String path, String json) throws Exception
	{
		// path is relative to the v1.1 API root. The request goes as sysadmin with a JSON content
		// type, a null json sends no body, and the raw response comes back unparsed.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/documents/wcc/api/v1.1/" + path))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("sysadmin:pw".getBytes()))
				.header("Content-Type", "application/json")
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void restCreatesTaxonomyAndCategoryAndReadsItemTaxonomies() throws Exception
	{
		HttpResponse<String> created = rest("POST", "taxonomies/", "{\"dTaxonomyName\": \"Plants\", \"dTaxonomySecurityGroup\": \"Public\"}");
		assertEquals(201, created.statusCode());
		String location = created.headers().firstValue("Location").orElseThrow();
		// The new taxonomy GUID is the last segment of Location.
		String taxonomy = location.substring(location.lastIndexOf('/') + 1);
		assertEquals(204, rest("POST", "taxonomies/" + taxonomy + "/securityGroups", "{\"dSecurityGroup\": \"Public\"}").statusCode());
		String category = rest("POST", "taxonomies/" + taxonomy + "/categories", "{\"dCategoryName\": \"Trees\", \"dParentGUID\": \""
				+ taxonomy + "\"}").headers().firstValue("Location").orElseThrow().replaceAll(".*/", "");
		JsonNode info = new ObjectMapper().readTree(rest("GET", "taxonomies/" + taxonomy + "/categories/" + category, null).body());
		assertEquals("/Trees", info.path("dPath").asText());
		checkin("PLANT1", "addCategories", "taxonomyGUID:" + taxonomy + ",categoryGUIDs:" + category);
		JsonNode item = new ObjectMapper().readTree(rest("GET", "files/PLANT1/taxonomies", null).body());
		// Reads the first category of the first taxonomy that the item resource lists for PLANT1.
		assertEquals("Trees", item.path("taxonomies").get(0).path("categories").get(0).path("dCategoryName").asText());
	}
}

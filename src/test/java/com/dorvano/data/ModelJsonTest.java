package com.dorvano.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvano.utilities.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    private static Company company() {
        Company company = new Company("C42");
        company.name = "Acme";
        company.address = "1 Main St";
        company.chatAllowed = false;
        company.guestsAccepted = true;
        company.queueAllowed = true;
        company.queueAskPin = true;
        company.id = "id-1";
        return company;
    }

    @Test
    public void companyRoundTripsThroughItsJson() throws Exception {
        Company company = company();
        JSONObject json = company.toJson();
        assertEquals("C42", json.getString("code"));
        assertEquals(company, Company.fromJson(json));
        assertEquals(company, Company.fromJson(new JSONObject(company.toJsonString())));
        assertNull(Company.fromJson(null));
    }

    @Test
    public void storedCompanyKeepsItsLogoAndPhoneSupport() throws Exception {
        Company company = company();
        company.logo = "https://example.test/acme.png";
        company.phoneSupportText = "+1 555 0100";
        company.phoneSupportTitle = "Call us";
        Company stored = Company.fromJson(company.toJson());
        assertEquals("https://example.test/acme.png", stored.logo);
        assertEquals("+1 555 0100", stored.phoneSupportText);
        assertEquals("Call us", stored.phoneSupportTitle);
    }

    @Test
    public void companyOfTheEarlierStoredFormReadsItsKeysAndDefaults() throws Exception {
        Company company = Company.fromJsonObject(new JSONObject(
                "{\"company_code\":\"C7\",\"company_name\":\"Beta\",\"company_chat_allowed\":false,\"_id\":\"x\"}"));
        assertEquals("C7", company.code);
        assertEquals("Beta", company.name);
        assertFalse(company.chatAllowed);
        // Missing flags allow guests and queues, as the server's defaults do.
        assertTrue(company.guestsAccepted);
        assertTrue(company.queueAllowed);
        assertEquals("x", company.id);
    }

    @Test
    public void expertJsonCarriesItsCompanyAndCredentials() throws Exception {
        Expert expert = new Expert("jdoe");
        expert.company = company();
        expert.webToken = "tok";
        expert.uniqueID = "e-1";
        JSONObject json = Expert.toJson(expert);
        assertEquals("jdoe", json.getString("username"));
        assertEquals("tok", json.getString("webtoken"));
        assertEquals("e-1", json.getString("id"));
        assertFalse(json.has("password"));
        assertEquals(expert.company, Company.fromJson(json.getJSONObject("company")));
        assertNull(Expert.toJsonString(null));
    }

    @Test
    public void customerIsReadFromTheJsonTheServerAndStoreUse() throws Exception {
        Customer customer = Customer.fromJson(new JSONObject(
                "{\"code\":\"K1\",\"first_name\":\"Ann\",\"guest\":true,\"username\":\"ann\",\"webtoken\":\"w\",\"last_name\":null}"));
        assertEquals("K1", customer.code);
        assertEquals("Ann", customer.firstName);
        assertTrue(customer.guest);
        assertEquals("ann", customer.userName);
        assertEquals("w", customer.webToken);
        assertNull(customer.lastName);
        assertEquals("", Customer.fromJson(new JSONObject()).code);
    }

    @Test
    public void jsonReadersToleratePayloadsThatDifferFromTheExpectedTypes() throws Exception {
        JSONObject json = new JSONObject("{\"n\":\"12\",\"b\":\"true\",\"o\":null}");
        assertEquals(12, JSON.getInteger(json, "n"));
        assertTrue(JSON.getBoolean(json, "b"));
        assertNull(JSON.optString(json, "o"));
        assertEquals(7, JSON.getInteger(null, "n", 7));
        assertNull(JSON.jsonObjectFromString("[1]"));
        // A builder that fails gives no object rather than a partial one.
        assertNull(JSON.newJSONObject(j -> j.put("nan", Double.NaN)));
    }
}

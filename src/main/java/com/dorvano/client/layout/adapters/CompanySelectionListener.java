package com.dorvano.client.layout.adapters;

/**
 * The screen a CustomerCompanySelectionAdapter reports its selected company to.
 */
public interface CompanySelectionListener {
}

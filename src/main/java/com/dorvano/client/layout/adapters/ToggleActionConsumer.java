/*
 * Toggles a company's favorite mark on the CompanySelectionViewHolder passed in, updating the
 * holder before storage. Clearing the mark removes the company's id through a StorageUpdate
 * applied by PersistenceManager. Setting the mark saves the company as a one-item list through
 * PersistenceStore.saveCompanies.
 */
package com.dorvano.client.layout.adapters;

import callbacks.ItemCallback;
import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.StorageUpdate;

import java.util.Collections;
import java.util.List;

public final class ToggleActionConsumer implements ItemCallback {

    public final Company chatItem;

    public ToggleActionConsumer(Company item) { chatItem = item; }

    @Override
    public final void accept(Object raw) {
        CompanySelectionViewHolder self = (CompanySelectionViewHolder) raw;
        if (self.isFavorite()) {
            self.setFavorite(false);
            String id = chatItem.id;
            int none = PersistenceStore.NONE;
            StorageUpdate persist = store -> PersistenceStore.removeFavoritedCompany(id, store);
            PersistenceManager.applyUpdate(persist);
        } else {
            self.setFavorite(true);
            int none = PersistenceStore.NONE;
            List singleton = Collections.singletonList(chatItem);
            PersistenceStore.saveCompanies(singleton);
        }
    }
}

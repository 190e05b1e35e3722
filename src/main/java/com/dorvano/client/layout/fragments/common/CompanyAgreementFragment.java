/*
 * Reuses AgreementFragment as it is, with its own screen name. It also exposes two public callback
 * fields, block and successBlock, that other code can set; nothing here reads them.
 */
package com.dorvano.client.layout.fragments.common;

import agreements.Agreement;

import com.jackfelle.jfkit.data.Blocks;

public class CompanyAgreementFragment extends AgreementFragment
{
    //region Fields
    public Blocks.Block block;

    public Blocks.SuccessBlock<Agreement> successBlock;

    //endregion
    //region Methods

    //region Public

    @Override
    public final String getScreenName ()
    {
        return "CompanyAgreementFragment";
    }

    //endregion
    //endregion
}

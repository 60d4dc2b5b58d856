/*
 * Serializable holder for an amount string and a flag; the constructor calls recycle, which sets
 * both to their initial values.
 */
package org.selrivo.items;

import java.io.Serializable;

public class PayItem implements Serializable
{

    public String money = "";

    public boolean isOk = true;

    public PayItem()
    {
        this.recycle();
    }

    public void recycle()
    {
        money = "";
        isOk = true;
    }

}

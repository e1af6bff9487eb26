package com.selnotro.atwork.modules.wallet.model;

/**
 * A row of the wallet home's function list: what it opens, its title and its icon. Two rows of
 * the same type are equal.
 */
public class WalletFunction {

    /**
     * Rows compare by this field alone; title and icon play no part in equality.
     */
    public WalletFunctionType type;

    public int titleRes;

    public int iconRes;

    public static WalletFunction newInstance() {
        return new WalletFunction();
    }

    /**
     * Each setter returns the same row, so a row is built in one chain from newInstance.
     */
    public WalletFunction setType(WalletFunctionType type) {
        this.type = type;
        return this;
    }

    public WalletFunction setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public WalletFunction setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by type only, so contains, indexOf and remove find a row by its function whatever
        // its title or icon.
        return o instanceof WalletFunction && ((WalletFunction) o).type == type;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: rows with a null type are equal and all hash to 0.
        return type == null ? 0 : type.hashCode();
    }
}

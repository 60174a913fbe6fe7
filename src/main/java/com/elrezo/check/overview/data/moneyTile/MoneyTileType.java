/*
 * Lists four money tile kinds: investments and money, each with an empty variant.
 */
package com.elrezo.check.overview.data.moneyTile;

public enum MoneyTileType {
    investments,
    emptyInvestments,
    money,
    emptyMoney
}

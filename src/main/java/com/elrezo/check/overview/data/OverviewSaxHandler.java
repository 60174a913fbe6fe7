/*
 * Streams the overview XML into one OverviewBean. Start events reset scratch fields and read
 * attributes. End events receive the element's text and either store it in scratch fields or turn
 * the scratch into finished objects. Flags for the money tile, bills tile, strip tile and
 * suggestion decide where shared elements such as first-line, second-line and action go, so the
 * handler relies on the usual nesting of those elements.
 */
package com.elrezo.check.overview.data;

import android.text.TextUtils;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.overview.data.billsTile.BillsTileMode;
import com.elrezo.check.overview.data.billsTile.Dial;
import com.elrezo.check.overview.data.suggestions.Suggestion;
import com.elrezo.check.overview.data.tilesStrip.CreditGuard3Tile;
import com.elrezo.check.overview.data.tilesStrip.Tile;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;

public class OverviewSaxHandler extends
		GenericAbstractSaxhandler<OverviewBean> {

	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_TILES_STRIP = "tiles-strip";
	private static final String ELEMENT_FIRST_LINE = "first-line";
	private static final String ELEMENT_FIRST_LINE_NO_DATA = "first-line-no-data";
	private static final String ELEMENT_SECOND_LINE = "second-line";
	private static final String ELEMENT_SECOND_LINE_NO_DATA = "second-line-no-data";

	private static final String ELEMENT_ACTION = "action";

	private static final String ATTRIBUTE_SWIPE_ENABLED = "swipe-enabled";
	private static final String ATTRIBUTE_BACKGROUND = "background";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_VARIANT = "variant";

	private static final String ELEMENT_TILE = "tile";

	private static final String ATTRIBUTE_COLOR = "color";

	private static final String ATTRIBUTE_STYLE = "style";

	private static final String ELEMENT_MODE = "mode";

	private static final String ELEMENT_MONEY_TILE = "money-tile";

	private static final String ELEMENT_BILLS_TILE = "bills-tile";

	private static final String ELEMENT_DIAL = "dial";
	private static final String ELEMENT_CELLS = "cells";
	private static final String ELEMENT_COUNT = "count";

	private static final String ELEMENT_SUGGESTIONS = "suggestions";
	private static final String ELEMENT_SUGGESTION = "suggestion";
	private static final String ELEMENT_SUGGESTION_ACTION = "suggestion-action";
	private static final String ELEMENT_BUTTON_TEXT = "button-text";
	private static final String ELEMENT_BUTTON_ACTION = "button-action";

	private static final String ELEMENT_INTERRUPT = "interrupt";

	/**
	 * Elements whose start only records the color and style attributes, which the matching end
	 * then applies when it builds a Text.
	 */
	private static List<String> TEXTS = Arrays.asList(ELEMENT_FIRST_LINE,
			ELEMENT_FIRST_LINE_NO_DATA, ELEMENT_SECOND_LINE,
			ELEMENT_SECOND_LINE_NO_DATA);

	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_TEXT = "text";
	private static final String ATTRIBUTE_TYPE = "type";

	private String _title;
	private String _text;
	private String _action;
	private String _type;

	private boolean _inMoneyTile;
	private boolean _inBillsTile;

	private Dial _dial;
	private String _firstLine;
	private String _secondLine;
	private String _suggestionAction;
	private ButtonConfiguration _button;
	private List<Suggestion> _suggestions;
	private String _color;
	private String _style;
	private String _count;
	private List<String> _cells;
	private boolean _inTilesStripTile;
	private boolean _inSuggestion;
	private Tile _tile;
	private Text _secondLineText;
	private Text _firstLineText;

	/**
	 * Shared empty list given to every dial whose cells element has no text.
	 */
	List<String> _emptyList = Collections.emptyList();

	private OverviewBean _overview = new OverviewBean();

	public OverviewSaxHandler() {
		super();
		_cells = null;
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// Boolean.valueOf yields true only for "true" in any letter case; a missing attribute
		// gives false.
		if (ELEMENT_TILES_STRIP.equals(localName)) {
			_overview.getTilesStrip().setSwipeEnabled(
					Boolean.valueOf(atts.getValue(ATTRIBUTE_SWIPE_ENABLED)));
		} else if (ELEMENT_MONEY_TILE.equals(localName)) {
			_inMoneyTile = true;
		} else if (ELEMENT_BILLS_TILE.equals(localName)) {
			_inBillsTile = true;
		} else if (ELEMENT_TILE.equals(localName)) {
			// Clears line texts left by an earlier tile or dial, so a tile without its own lines
			// gets null ones.
			_firstLineText = null;
			_secondLineText = null;
			_action = null;

			_inTilesStripTile = true;
			// Enum.valueOf throws when the name attribute matches no constant or is absent.
			TilesStripItemType type = TilesStripItemType
					.valueOf(atts.getValue(ATTRIBUTE_NAME));
			// creditGuard3 gets the subclass because the account-id end casts the current tile to
			// it.
			_tile = TilesStripItemType.creditGuard3.equals(type) ? new CreditGuard3Tile()
					: new Tile();
			_tile.setType(type);
			_tile.setBackground(atts.getValue(ATTRIBUTE_BACKGROUND));
			_tile.setVariant(atts.getValue(ATTRIBUTE_VARIANT));
			// Adds the tile at start, so later end events mutate the instance already in the
			// strip.
			_overview.getTilesStrip().addTile(_tile);
		} else if (TEXTS.contains(localName)) {
			// Held until the next line element starts; a line element without these attributes
			// gets null color and style.
			_color = atts.getValue(ATTRIBUTE_COLOR);
			_style = atts.getValue(ATTRIBUTE_STYLE);
		} else if (ELEMENT_MODE.equals(localName)) {
			// Clears all mode-scoped scratch, so a mode without a title, dial or suggestions gets
			// null instead of the previous mode's values.
			_type = atts.getValue(ATTRIBUTE_TYPE);
			_title = null;
			_text = null;
			_action = null;
			_dial = null;
			_suggestions = null;
		} else if (ELEMENT_DIAL.equals(localName)) {
			// Dial inputs start empty, and _dial stays null until the dial end builds it.
			_cells = null;
			_count = null;
			_firstLineText = null;
			_secondLineText = null;
			_dial = null;
		} else if (ELEMENT_SUGGESTIONS.equals(localName)) {
			// Each suggestion end appends to this list, which a later mode end hands to its
			// BillsTileMode.
			_suggestions = new LinkedList<Suggestion>();
		} else if (ELEMENT_SUGGESTION.equals(localName)) {
			_inSuggestion = true;
			_firstLine = null;
			_secondLine = null;
			_suggestionAction = null;
			// A fresh button for each suggestion, filled by the button-text and button-action
			// ends.
			_button = new ButtonConfiguration();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		// Inside a suggestion the raw string is kept. Otherwise a styled Text is stored, and
		// whichever of dial end or tile end comes next picks it up.
		if (ELEMENT_FIRST_LINE.equals(elementName)) {
			if (_inSuggestion) {
				_firstLine = value;
			} else {
				_firstLineText = new Text(value, _color, _style);
			}
		} else if (ELEMENT_FIRST_LINE_NO_DATA.equals(elementName)) {
			// No-data lines go straight onto the current strip tile.
			_tile.setFirstLineNoData(new Text(value, _color, _style));
		} else if (ELEMENT_SECOND_LINE.equals(elementName)) {
			if (_inSuggestion) {
				_secondLine = value;
			} else {
				_secondLineText = new Text(value, _color, _style);
			}
		} else if (ELEMENT_SECOND_LINE_NO_DATA.equals(elementName)) {
			_tile.setSecondLineNoData(new Text(value, _color, _style));
		} else if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
			((CreditGuard3Tile) _tile).setAccountID(value);
		} else if (ELEMENT_TILE.equals(elementName)) {
			// Applies the line texts gathered since the tile started.
			_tile.setFirstLine(_firstLineText);
			_tile.setSecondLine(_secondLineText);
			_inTilesStripTile = false;
		} else if (ELEMENT_TITLE.equals(elementName)) {
			_title = value;
		} else if (ELEMENT_TEXT.equals(elementName)) {
			_text = value;
		} else if (ELEMENT_ACTION.equals(elementName)) {
			// An action inside a strip tile goes onto that tile; anywhere else it is held for the
			// enclosing mode.
			if (_inTilesStripTile) {
				_tile.setAction(value);
			} else {
				_action = value;
			}
		} else if (ELEMENT_MODE.equals(elementName)) {
			// A money mode keeps only type, title, text and action; a mode outside both tiles is
			// dropped.
			if (_inMoneyTile) {
				_overview.getMoneyTile().add(
						new TileMode(_type, _title, _text, _action));
			} else if (_inBillsTile) {
				_overview.getBillsTile()
						.add(new BillsTileMode(_type, _title, _text, _action,
								_dial, _suggestions));
			}
		} else if (ELEMENT_MONEY_TILE.equals(elementName)) {
			_inMoneyTile = false;
		} else if (ELEMENT_BILLS_TILE.equals(elementName)) {
			_inBillsTile = false;
		} else if (ELEMENT_DIAL.equals(elementName)) {
			// Built from the cells, count and line texts collected since the dial started.
			_dial = new Dial(_cells, _count, _firstLineText, _secondLineText);
		} else if (ELEMENT_CELLS.equals(elementName)) {
			// Splits on commas, for example "a,b,c" gives [a, b, c]; a null or empty value gives
			// the shared empty list.
			_cells = TextUtils.isEmpty(value) ? _emptyList : Arrays.asList(value
					.split(","));
		} else if (ELEMENT_COUNT.equals(elementName)) {
			_count = value;
		} else if (ELEMENT_SUGGESTION_ACTION.equals(elementName)) {
			_suggestionAction = value;
		} else if (ELEMENT_BUTTON_TEXT.equals(elementName)) {
			_button.setText(value);
		} else if (ELEMENT_BUTTON_ACTION.equals(elementName)) {
			_button.setAction(value);
		} else if (ELEMENT_SUGGESTION.equals(elementName)) {
			_inSuggestion = false;
			// The suggestion keeps the button created at its start.
			_suggestions.add(new Suggestion(_firstLine, _secondLine,
					_suggestionAction, _button));
		} else if (ELEMENT_INTERRUPT.equals(elementName)) {
			_overview.setInterrupt(value);
		}
	}

	@Override
	public OverviewBean getData() {
		// Returns the single bean this handler fills, so repeated calls share state.
		return _overview;
	}
}

package com.tormelin.mvp.changelanguage;

/**
 * The language screen keeps no data of its own: the list comes straight from the server.
 */
public class ChangeLanguageModelImpl implements ChangeLanguageContract.ChangeLanguageModel {
}

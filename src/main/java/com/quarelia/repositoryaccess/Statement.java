/*
 * Holds the settings for one repository search and turns them into a DAV searchrequest XML
 * document. Callers fill it through setters, some of which reject out-of-range values, and then
 * call toXml. toXml writes one namespaced child element per setting in a fixed order, and it maps
 * the fuzzy type and factor onto three fuzzy elements. The copy constructor duplicates all
 * settings into a new statement.
 */
package com.quarelia.repositoryaccess;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

final class Statement
{

    public Statement()
    {
    }

    /**
     * Copies each of the eleven fields, so the copy produces the same XML as cmd; cmd must not be
     * null.
     */
    public Statement(Statement cmd)
    {
        command = cmd.command;
        dateformat = cmd.dateformat;
        fuzzyfactor = cmd.fuzzyfactor;
        fuzzytype = cmd.fuzzytype;
        includeshortcut = cmd.includeshortcut;
        waituntilfinished = cmd.waituntilfinished;
        searchResultLimit = cmd.searchResultLimit;
        timeout = cmd.timeout;
        isStemmingEnabled = cmd.isStemmingEnabled;
        contextHitLength = cmd.contextHitLength;
        comparisonCollationRule = cmd.comparisonCollationRule;
    }

    /**
     * True for any nonzero type, so the default of 0 gives false.
     */
    public boolean isFuzzy()
    {
        return fuzzytype != 0;
    }

    public void setWaitUntilFinished(boolean newValue)
    {
        waituntilfinished = newValue;
    }

    public boolean isWaitUntilFinished()
    {
        return waituntilfinished;
    }

    public void setIncludeShortcuts(boolean newValue)
    {
        includeshortcut = newValue;
    }

    public boolean isIncludeShortcuts()
    {
        return includeshortcut;
    }

    public String getCommand()
    {
        return command;
    }

    public int getFullTextSearchResultLimit()
    {
        return searchResultLimit;
    }

    /**
     * The lowest accepted value is -1, which is also the default; anything below it throws, and 0
     * or above is stored unchanged.
     */
    public void setFullTextSearchResultLimit(int value)
    {
        if (value < -1)
        {
            throw new IllegalArgumentException("searchResultLimit is out of range.");
        }
        searchResultLimit = value;
    }

    public String getDateFormat()
    {
        return dateformat;
    }

    public void setFuzzyType(int newFuzzyType)
    {
        fuzzytype = newFuzzyType;
    }

    public int getFuzzyType()
    {
        return fuzzytype;
    }

    public int getFuzzyFactor()
    {
        return fuzzyfactor;
    }

    public void setFuzzyFactor(int newfuzzyfactor)
    {
        fuzzyfactor = newfuzzyfactor;
    }

    public void setDateFormat(String newDateFormat)
    {
        dateformat = newDateFormat;
    }

    public void setCommand(String newCommand)
    {
        command = newCommand;
    }

    public boolean getIsStemmingEnabled()
    {
        return isStemmingEnabled;
    }

    public void setIsStemmingEnabled(boolean stemmingEnabled)
    {
        isStemmingEnabled = stemmingEnabled;
    }
    
    public int getTimeout()
    {
    	return timeout;
    }
    
    /**
     * Zero or negative values throw, so the stored timeout stays positive; the default is 600.
     */
    public void setTimeout(int timeout)
    {
    	if (timeout <= 0)
    		throw new IllegalArgumentException("timeout is out of range.");
    	this.timeout = timeout;
    }
    
    public int getContextHitLength() {
    	return contextHitLength;
    }
    
    /**
     * Both bounds are inclusive: 79 and 2048 are accepted, while 78 or 2049 throw. The default of
     * 79 sits on the lower bound.
     */
    public void setContextHitLength(int length) {
    	if (length < 79 || length > 2048)
    		throw new IllegalArgumentException("length must be between 79 and 2048.");
    	contextHitLength = length;
    }
    
    public String getComparisonCollationRule() {
    	return comparisonCollationRule;
    }
    
    public void setComparisonCollationRule(String comparisonCollationRule) {
    	this.comparisonCollationRule = comparisonCollationRule;
    }

    /**
     * Builds a fresh document on each call, so repeated calls never share elements. The LF prefix
     * is declared once on the root, and every child element below uses it.
     */
    Document toXml()
    {
        Document doc = DocumentHelper.createDocument();

        Element request = doc.addElement("D:searchrequest", "DAV:");
        request.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
        // Type 1 sends the factor as the percentage and fixes the letter number at 0; for example,
        // factor 80 writes fuzzy-search 1, percentage 80 and letter-number 0.
        if (getFuzzyType() == 1)
        {
            Element fuzzysearch = request.addElement("LF:fuzzy-search", "http://quarelia.com/namespaces/cr/");
            fuzzysearch.setText(Integer.toString(1));
            Element fuzzypercent = request.addElement("LF:fuzzy-percentage", "http://quarelia.com/namespaces/cr/");
            fuzzypercent.setText(Integer.toString(getFuzzyFactor()));
            Element fuzzydistance = request.addElement("LF:fuzzy-letter-number", "http://quarelia.com/namespaces/cr/");
            fuzzydistance.setText("0");
        }
        else if (getFuzzyType() == 2)
        {
            // Type 2 swaps the roles: the percentage is fixed at 1 and the factor becomes the
            // letter number, so factor 2 writes 2, 1 and 2.
            Element fuzzysearch = request.addElement("LF:fuzzy-search", "http://quarelia.com/namespaces/cr/");
            fuzzysearch.setText(Integer.toString(2));
            Element fuzzypercent = request.addElement("LF:fuzzy-percentage", "http://quarelia.com/namespaces/cr/");
            fuzzypercent.setText("1");
            Element fuzzydistance = request.addElement("LF:fuzzy-letter-number", "http://quarelia.com/namespaces/cr/");
            fuzzydistance.setText(Integer.toString(getFuzzyFactor()));
        }
        else
        {
            // Every other type, including the default 0, writes 0, 1 and 0, so the three fuzzy
            // elements appear whatever the type.
            Element fuzzysearch = request.addElement("LF:fuzzy-search", "http://quarelia.com/namespaces/cr/");
            fuzzysearch.setText(Integer.toString(0));
            Element fuzzypercent = request.addElement("LF:fuzzy-percentage", "http://quarelia.com/namespaces/cr/");
            fuzzypercent.setText("1");
            Element fuzzydistance = request.addElement("LF:fuzzy-letter-number", "http://quarelia.com/namespaces/cr/");
            fuzzydistance.setText("0");
        }
        
        Element dateelt = request.addElement("LF:date-format", "http://quarelia.com/namespaces/cr/");
        dateelt.setText(dateformat);

        Element query = request.addElement("LF:query", "http://quarelia.com/namespaces/cr/");
        // The query text passes through XmlUtil.encodeString before it is set, and the same is
        // done below for the collation rule.
        query.setText(XmlUtil.encodeString(command));

        Element waitUntilFinishedElement = request.addElement("LF:wait-until-finished", "http://quarelia.com/namespaces/cr/");
        // Booleans go out as "1" or "0" rather than true or false, and the stemming flag below
        // follows the same form.
        waitUntilFinishedElement.setText(waituntilfinished ? "1" : "0");

        Element stemmingEnabled = request.addElement("LF:enable-stemming", "http://quarelia.com/namespaces/cr/");
        stemmingEnabled.setText(isStemmingEnabled ? "1" : "0");

        Element timeout = request.addElement("LF:timeout", "http://quarelia.com/namespaces/cr/");
        timeout.setText(Integer.toString(this.timeout));

        Element ftsresultlimit = request.addElement("LF:fts-result-limit", "http://quarelia.com/namespaces/cr/");
        // Written unchanged, so an untouched statement sends -1.
        ftsresultlimit.setText(Integer.toString(searchResultLimit));

        Element chlength = request.addElement("LF:context-hit-length", "http://quarelia.com/namespaces/cr/");
        chlength.setText(Integer.toString(contextHitLength));
        
        // The only optional element: it is left out when the rule is null or empty.
        if (comparisonCollationRule != null && comparisonCollationRule.length() > 0) {
	        Element collationrule = request.addElement("LF:comparison-collation", "http://quarelia.com/namespaces/cr/");
	        collationrule.setText(XmlUtil.encodeString(comparisonCollationRule));
        }
        
        return doc;
    }

    /**
     * Has no default and stays null until setCommand is called.
     */
    private String command;
    private String dateformat = "YMD";
    private int fuzzyfactor = 1;
    private int fuzzytype = 0;
    /**
     * Copied and exposed through accessors, but toXml does not write it.
     */
    private boolean includeshortcut;
    private boolean waituntilfinished;
    private boolean isStemmingEnabled;
    private int searchResultLimit = -1;
    private int timeout = 600;
    private int contextHitLength = 79;
    private String comparisonCollationRule;
}

/*
 * Renders a credits page as HTML markup: a style block, a heading, then for each team a header div
 * followed by one span per member name. generateOutput decides the DHTML mode from the output
 * format, resolves the images folder, adds a script tag in DHTML mode, then renders style, title
 * and members in that order. Team names and member lists live in two arrays that are built on
 * first access and indexed by the team constants. In non-DHTML mode extra style rules make the
 * normally hidden team and member elements visible, and a hint message is added.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Displays team names
 */

public class CreditsBean extends AbstractAppComponent
{
    /**
     * Recomputed on each generateOutput call and true only when the output format is 2; it decides
     * whether the script is included, whether the visibility rules are added to the style, and
     * whether the hint heading is written.
     */
    private boolean _isDhtml = false;

    /**
     * Replaced in generateOutput by the app context's "Image" resource folder, or reset to this
     * same default when that lookup returns null.
     */
    private String _imagesFolder = "../images/";

    /**
     * The team constants run from 0 to 6 and index both _teams and _members; renderMembers visits
     * them in numeric order, so display order follows these values, not the order of assignments
     * in getTeams or getMembers.
     */
    private static final int TEAM_ENGINEERING = 0;

    private static final int TEAM_QE = 1;

    private static final int TEAM_PROGRAM_MANAGEMENT = 2;

    private static final int TEAM_DOCUMENTATION = 3;
    
    private static final int  TEAM_LABS = 4;
    
    private static final int  TEAM_TECH_SUPPORT = 5;

    private static final int  TEAM_PRODUCT_MANAGEMENT = 6;

    /**
     * Size of both arrays and the bound of the loop in renderMembers; a new team needs an index
     * below this count plus entries in both getTeams and getMembers, or renderMembers reads a null
     * entry.
     */
    private static final int TEAM_COUNT = 7;

    /**
     * Null until getTeams first runs; then holds one display name per team constant.
     */
    private String[] _teams = null;

    /**
     * Null until getMembers first runs; the outer index is a team constant and each inner array
     * holds that team's names, some written with HTML entities that are later appended as-is.
     */
    private String[][] _members = null;

    /**
     * Fills the array once on the first call and returns the same instance afterwards; entries are
     * placed by constant, so the order of the assignments does not matter.
     */
    private String[] getTeams()
    {
		if( _teams == null )
		{
			_teams = new String[TEAM_COUNT];

			_teams[TEAM_DOCUMENTATION]  = "Documentation";
			_teams[TEAM_ENGINEERING]    = "Engineering";
			_teams[TEAM_LABS]    = "Labs";
			_teams[TEAM_PROGRAM_MANAGEMENT]    = "Program Management";
			_teams[TEAM_PRODUCT_MANAGEMENT]    = "Product Management";
			_teams[TEAM_QE]    = "Quality Engineering";
			_teams[TEAM_TECH_SUPPORT]    = "Tech support";
		}
		return _teams;
    }
    
    /**
     * Builds every team's list on the first call, whatever the argument, then returns the list at
     * which; which must lie between 0 and TEAM_COUNT - 1, or the array access throws.
     */
    private String[] getMembers(int which)
    {
		if( _members == null )
		{
			_members = new String[TEAM_COUNT][];

			_members[TEAM_DOCUMENTATION] = new String[] {
			"Amara (Amy) Quillon" ,
			"Bertil Norquist" ,
			"Celestine (Cele) Marwood" ,
			};
			_members[TEAM_ENGINEERING] = new String[] {
				"Dorian Ashcombe" ,  			
				"Edmund Farrow" ,
				"Felix Garrow" ,
				"Gideon Halvard" ,
				"Ren&eacute; Ibarr&oacute;n" ,
				"Isidro Jasper" ,
				"Yuxin (Toby) Kell" ,
				"Lionel Brask" ,
				"Nikhil Ravenhurst" ,
				"Omkar Tellamore" ,
				"Percy Lund" ,
				"Quentin Morrow" ,
				"Rosalind Quarry" ,
				"Ign&aacute;cio Vela" ,
				"Sundar Pallavan" ,
				"Tarun Wadekar" ,
				"Umesh Kalidasan" ,
				"Vera Tong" ,
				"Walter Greyson" ,          
			};	
			_members[TEAM_LABS] = new String[] {
				"Xavier Pellin" ,
				"Yorick Fenwick" ,
				"Zane Hollis" ,
				"Anselm Vidal" ,
				"Mat&iacute;as Serrat" ,
				"Bhavin Kuttikad" ,
				"Casimir Ortolan" ,
				"Zhiwei (Zed) Peng" ,
				
			};	
			_members[TEAM_PROGRAM_MANAGEMENT] = new String[] {
				"R. Thaddeus Wyncote" ,
				"Na&euml;l Dufresne" ,
				"Esteban Toledo" ,
				"Orion Ib&aacute;&ntilde;ez" ,
				"Kailash Venugopal" ,
			};
			_members[TEAM_PRODUCT_MANAGEMENT] = new String[] {
			"Everett (Grover) Lyle ",
			"Arindam Sen",
			"Hendrik van Dael",
			};
			_members[TEAM_QE] = new String[] {
				"Gustavo Benedetti" ,
				"Ramon Castell" ,
				"Teodoro Ferr&eacute;s" ,
				"Tom Lu" ,
				"Somchai Rattanakorn" ,
				"Mateo Robledo" ,
				"Nolan Pryce" ,
				"Rodrigo Alvarado" ,
				"Liqiang Shen" ,
				"Pranav Gopinath" ,
				"Budi Santika" ,
				"In&eacute;s Ord&oacute;&ntilde;ez" ,
				"Thibault Rocher" ,
				"Ketan Bhide" ,
				"Ming Hao Xu" ,
				"Lei Zhou" ,
			};
			_members[TEAM_TECH_SUPPORT] = new String[] {
			"Crispin Holloway",
			"Marisol Quintero",
			"Harsh Mehra",
			"Kasia Wrzesniak",
			"Beatrix Harlow",
			
		};
			
		}	     
		return _members[which];
    }
   
    /**
     * @see com.ralrerix.web.beans.WebComponent#generateOutput()
     */
    public MarkupOutput generateOutput()
    {
		MarkupOutput markupOutput = WebBeanFactory.getInstance()
		.newMarkupOutput();

		// Only format value 2 turns on DHTML mode; every other value gives the static layout.
		_isDhtml = (getOutputFormat() == 2);

	    // The folder is looked up again on each render, so a change in the app context's resources
	    // is picked up.
	    _imagesFolder = getAppContext().getResourcesFolder("Image");
	    if( _imagesFolder == null )
	    {
	    	_imagesFolder = "../images/";
	    }
	    
		// The credits script is only included in DHTML mode; the static layout needs no script.
		if( _isDhtml )
		{
		    renderJavascript( markupOutput );
		}

		// The style block is written before the title and member markup it targets.
		renderStyle( markupOutput );
		renderTitle( markupOutput );
	    renderMembers( markupOutput );
		
		return markupOutput;
    }    

    private void renderStyle( MarkupOutput markupOutput )
    {
	    Tag style = TagsFactory.getInstance().newTag( "style" );
	    // Team headers and member spans start with display: none, and member spans are absolutely
	    // positioned, so without further rules they stay hidden.
	    style.getContent().append( "H1{color: rg(0, 0, 0);z-index: 5;}\n" );
	    style.getContent().append( ".mstr{background-color: rgb(0, 0, 0);height: 100%;}\n" );
	    style.getContent().append( ".team {font-size: 15pt;font-weight:bold;font-family: Verdana;padding: 8px;padding-left: 25px;padding-right: 15px;color: white;background: #cc0000 url(../style/mstr/images/redGradientVert.jpg) repeat-x left top;;display: none;position: relative;z-index: 5;}\n" );
	    style.getContent().append( ".member {color: rgb(0,0,0);font-size: 13pt;font-family: Verdana;display: none;position: absolute;z-index: 10;}\n" ); 
	    
	    // Without DHTML the elements would stay hidden, so this rule turns the heading, team
	    // headers, member names and the #msg heading into visible, relatively positioned blocks in
	    // white.
	    if( !_isDhtml )
	    {
		    style.getContent().append( "\nH1, .team, .member, #msg {display: block;position:relative;color:white;}" );
	    }
	    style.render( markupOutput );
    }
    
    private void renderJavascript( MarkupOutput markupOutput )
    {
       // HTMLHelper writes the script tag for credits.js into the output using the app context.
       HTMLHelper.appendScriptTag( markupOutput, getAppContext(), "../javascript/credits.js" );
    }
    
    private void renderTitle( MarkupOutput markupOutput )
    {
    	markupOutput.append( "<h1 id=\"proudly\"><span class=highlighted'>Proudly</span> presenting the Example<i>Soft</i> Web team</h1>\n" );
    }
    
    private void renderMembers( MarkupOutput markupOutput )
    {
    	String[] teams = getTeams();
    	// The hint appears only in the static layout; its id msg matches the #msg selector in the
    	// added style rule.
    	if( !_isDhtml )
    	{
    		markupOutput.append( "<h2 name='msg' id='msg'>To take a look at the stars: turn on DHTML mode!</h2>" );
    	}
    	// Each team becomes a div whose id combines "team" and the index, e.g. index 1 gives id
    	// team1 holding "Quality Engineering".
    	for( int hh = 0; hh < TEAM_COUNT; ++hh )
    	{
    		String[] members = getMembers( hh );
    		
    	    markupOutput.append( "<div name='team" + hh + "' id='team" + hh + "' class='team'><nobr>" );
    	    markupOutput.append( teams[hh] );
    	    markupOutput.append( "</nobr></div>" );
    	    
    	    for( int ii = 0; ii < members.length; ++ii )
    	    {
       		    // Member ids join the team index and the position in the list, e.g. the third
       		    // Quality Engineering name gets member1_2, so ids stay unique across teams.
       		    markupOutput.append( "<span name='member" + hh + "_" + ii + "' id='member" + hh + "_" + ii + "' class='member'><nobr>" );
       		    // Names are appended without escaping, which lets entities such as &eacute; render
       		    // as accented characters.
       		    markupOutput.append( members[ii] );
       		    markupOutput.append( "</nobr></span>" );
       		    
    	    }
    	}
	    
    }
}

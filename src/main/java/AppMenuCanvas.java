/*
 * Draws a full-screen about page with the app title, version and credits, plus a bottom bar
 * labelled "Menu(*)" that opens a pop-up list of two items. The star key or a tap on the left
 * third of that bar toggles menuVisible; while the menu shows, UP/DOWN or taps move selectedIndex,
 * and FIRE or a second tap on the selected item runs it. Both input handlers share menuVisible and
 * selectedIndex with paint and call repaint after changing them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AppMenuCanvas extends Canvas {
	private sm_midlet midlet;
	/**
	 * In 0xRRGGBB form this is pure blue, used for the selected item's label.
	 */
	private int highlightColor = 0xff;
    private int normalColor = 0x1f1f1f;

    private int selectedIndex = 0;
    /**
     * Sizes itemLabels and the menu box layout; executeItem maps only indices 0 and 1.
     */
    private int itemCount = 2;
    private String[] itemLabels;
    private boolean menuVisible = false;
    

    public AppMenuCanvas(sm_midlet m) {
    	midlet = m;
        itemLabels = new String[itemCount];
        itemLabels[0] = "Back";
        itemLabels[1] = "Exit";
    }
    
 	protected final void paint(Graphics g) {
		
		g.setColor(normalColor);
		g.fillRect(0,0,getWidth(),getHeight());
		
		g.setColor(0xe2e2e2);
		g.fillRect(0,getHeight()-Font.getDefaultFont().getHeight(),getWidth(),  Font.getDefaultFont().getHeight());
		g.setColor(normalColor);
		g.drawString("Menu(*)", 5 , getHeight() - Font.getDefaultFont().getHeight(), 0);
		g.setColor(0x00ffffff);
		g.drawString("Appify", (getWidth()- Font.getDefaultFont().stringWidth("Appify"))/2 , getHeight()/3, 0);
		drawWrappedText(g,"Version "+ midlet.version,getHeight() - 4*Font.getDefaultFont().getHeight(), 10, 10);
		drawWrappedText(g,"Brought to you by ",getHeight() - 3*Font.getDefaultFont().getHeight(), 10, 10);
		drawWrappedText(g,"www.appstudio.example",getHeight() - 2*Font.getDefaultFont().getHeight(), 10, 10);
		

		if(menuVisible){
			g.setColor(0xe2e2e2);
			// The box starts itemCount+2 rows above the bottom and is itemCount+1 rows tall, so it
			// stops one row above the bar; item i is drawn itemCount+2-i rows up, centred in the
			// left third.
			g.fillRect(0,getHeight() - (itemCount+2)*Font.getDefaultFont().getHeight(),getWidth()/3,(itemCount+1)*Font.getDefaultFont().getHeight());
	       for(int i=0; i< itemCount; i++){
	    	   if(i==selectedIndex){
	    		   g.setColor(highlightColor);
	    	   }
	    	   else{
	    		   g.setColor(normalColor);
	    	   }
	    	   g.drawString(itemLabels[i], getWidth()/6 - Font.getDefaultFont().stringWidth(itemLabels[i])/2 , getHeight() - (itemCount+2-i)*Font.getDefaultFont().getHeight(), 0);
	    	}
		}
    }
	
	/**
	 * Breaks s by characters, not words, into pieces that fit getWidth()-xleft-xright, drawing
	 * each one font height plus 2 pixels below the last.
	 */
	private void drawWrappedText(Graphics g,String s, int ypos,int xleft,int xright){
		
		g.setColor(0xFCFDF5);
		
		int wordDelim ;
		int width = getWidth()-xleft-xright; 
		while (!s.equals("")){
			// longest prefix that still fits into the available width
			wordDelim = 1;
			while (Font.getDefaultFont().stringWidth(s.substring(0,wordDelim)) < width &&  wordDelim < s.length())
			wordDelim++ ;   
			    
			// Steps back one character so the drawn line stays under the limit, the final piece of
			// the string too.
			if (Font.getDefaultFont().stringWidth(s.substring(0,wordDelim)) >= width) 
			   wordDelim-- ;

			g.drawString(s.substring(0,wordDelim),xleft,ypos,0);
			ypos= ypos + Font.getDefaultFont().getHeight() + 2;
			s = s.substring(wordDelim) ;
		}
		
	}
	
	private void executeItem(int selectedItem){
		if(selectedItem==0){
			midlet.showMenu();
		}
		else if(selectedItem == 1){
			midlet.destroyApp(true);
		}
	}
	
	public final void keyPressed(int keyCode){
		int action = getGameAction(keyCode);
		if(keyCode==KEY_STAR){
			if(menuVisible){
				menuVisible=false;
			}
			else{
				menuVisible=true;
			}
			repaint();
		}
		
		if(menuVisible){
			if(action==FIRE){
				executeItem(selectedIndex);
				menuVisible=false;
			}
			else if(action==DOWN&&selectedIndex<itemCount-1){
				selectedIndex =selectedIndex+1;
				repaint();
			}
			else if(action==UP&&selectedIndex>0){
				selectedIndex =selectedIndex-1;
				repaint();
			}
		}
	}
	
	/* 
	 * this function handles touch inputs
	 */
	public final void pointerPressed(int x , int y){
		//if the menu button was pressed
		if(y>getHeight()-Font.getDefaultFont().getHeight() && x< getWidth()/3){
			if(menuVisible){
				menuVisible=false;
			}
			else{
				menuVisible=true;
			}
			repaint();
		}
		else if(menuVisible){
			// Distance from the bottom edge, so rows count upward as in paint.
			int relY = getHeight() - y ;
			if(relY<(itemCount+2)*Font.getDefaultFont().getHeight() && x < getWidth()/3){
				// With a 20-pixel font the area is 80 pixels tall: relY 70 gives (80-70)/20 = 0
				// (Back), relY 50 gives 1 (Exit), relY 30 gives 2 and is ignored.
				int posSelection = (((itemCount+2)*Font.getDefaultFont().getHeight())-relY)/Font.getDefaultFont().getHeight();
	            if(posSelection>=0 && posSelection <itemCount){
	            	// The first tap only selects an item; tapping it again runs it.
	            	if(posSelection==selectedIndex){
	            		executeItem(posSelection);
	            		menuVisible = false;
	            	}
	            	else{
	            		selectedIndex =posSelection;
	            	}
	            	repaint();
	        	}	
			}
			else{
				// A tap outside the menu area closes it without running anything.
				menuVisible = false;
			}
		}
	}
}

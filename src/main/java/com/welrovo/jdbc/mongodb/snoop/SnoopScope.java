/*
 * Shows traced traffic as text in a resizable dialog with a pause toggle and a close button.
 * createScope builds an owner frame with an icon, and the constructor lays out the widgets and
 * shows the dialog at once. print and println append text only while running is true, and println
 * also trims the area to its last million characters. Closing disposes the dialog, then its owner
 * frame, and can end the process.
 */
package com.welrovo.jdbc.mongodb.snoop;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that shows the traced traffic and can be paused or closed.
 */
class SnoopScope extends JDialog implements ActionListener {
	private static String footprint = "$Revision$";

	private JFrame frame;
	private TextArea textArea = new TextArea();
	private JButton closeButton = new JButton();
	private JButton pauseButton = new JButton();

	/**
	 * Read and written through synchronized accessors. While it is false, print and println drop
	 * their text, so output sent during a pause is lost rather than buffered.
	 */
	private volatile boolean running = true;

	/**
	 * Set only by the constructor. When true, the WINDOW_CLOSED event ends the JVM with status 0.
	 */
	private boolean exitOnClose = false;

	static SnoopScope createScope(boolean exitOnClose) {
		JFrame ss = new JFrame();
		// getResource resolves SnoopScope.gif relative to this class's package.
		ss.setIconImage(new ImageIcon(SnoopScope.class.getResource(
				"SnoopScope.gif")).getImage());
		return new SnoopScope(ss, exitOnClose);
	}

	SnoopScope(JFrame frame, boolean exitOnClose) {
		super(frame);
		this.exitOnClose = exitOnClose;
		this.frame = frame;
		// Exceptions from init, sizing or showing are caught and ignored, so the caller still gets
		// a dialog object even if it was never shown.
		try {
			init();
			setBounds(0, 0, 400, 300);
			show();
		} catch (Exception e) {
		}

	}

	void print(String str) {
		if (!isRunning()) {
			return;
		}
		textArea.append(str);
	}

	void println(String str) {
		if (!isRunning()) {
			return;
		}
		textArea.append(str);
		textArea.append("\r\n");

		// Every println reads the whole text. For example, a length of 1,000,050 keeps the
		// substring from index 50, which is exactly the last 1,000,000 characters.
		String text = textArea.getText();

		// keep only the last million characters
		if (text.length() > 1000000) {
			text = text.substring(text.length() - 1000000, text.length());
			textArea.setText(text);
		}
	}

	private void init() throws Exception {
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.setTitle("Snoop Scope");

		JPanel panel1 = new JPanel();
		JPanel centerPanel = new JPanel();
		JPanel buttonSouthPanel = new JPanel();
		JPanel inputPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		JLabel jLabel1 = new JLabel();
		BorderLayout centerBorderLayout = new BorderLayout();
		BorderLayout mainBorderLayout = new BorderLayout();
		FlowLayout buttonPanelFlowLayout = new FlowLayout();
		GridLayout inputPanelGridLayout = new GridLayout();

		centerPanel.setLayout(centerBorderLayout);
		panel1.setMaximumSize(new Dimension(325, 175));
		panel1.setMinimumSize(new Dimension(300, 150));
		panel1.setPreferredSize(new Dimension(300, 150));
		panel1.setToolTipText("");
		panel1.setLayout(mainBorderLayout);
		centerPanel.setMinimumSize(new Dimension(300, 103));
		buttonPanel.setLayout(buttonPanelFlowLayout);

		closeButton.setToolTipText("Closes Snoop Scope");
		closeButton.setMnemonic('C');
		closeButton.setText("Close");
		closeButton.addActionListener(this);

		pauseButton.setToolTipText("Pauses or Un-Pauses Snoop Scope");
		pauseButton.setMnemonic('O');
		pauseButton.setText("On / OFF");
		pauseButton.addActionListener(this);

		inputPanel.setLayout(inputPanelGridLayout);
		centerPanel.add(inputPanel, BorderLayout.CENTER);
		inputPanel.add(textArea, null);

		panel1.add(buttonSouthPanel, java.awt.BorderLayout.SOUTH);

		buttonSouthPanel.add(pauseButton, null);
		buttonSouthPanel.add(closeButton, null);
		panel1.add(centerPanel, BorderLayout.CENTER);
		this.getContentPane().add(panel1, BorderLayout.CENTER);
		this.setResizable(true);

		textArea.setFont(new java.awt.Font("Courier", 0, 12));
		textArea.setText("");
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// A title-bar close calls cancel, whose dispose later produces the WINDOW_CLOSED event
		// handled below.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {

			cancel();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSED) {
			frame.dispose();
			if (exitOnClose) {
				Runtime.getRuntime().exit(0);
			}
		}
		super.processWindowEvent(e);
	}

	void cancel() {
		dispose();
	}

	synchronized boolean isRunning() {
		return running;
	}

	synchronized void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			cancel();
		}
		if (e.getSource() == pauseButton) {
			// The pause marker is printed before running is cleared, because println returns early
			// once running is false. Resuming prints nothing.
			if (isRunning()) {
				println("");
				println("*** Snoop Scope Paused Here ***");
				setRunning(false);
			} else {
				setRunning(true);
			}
		}
	}
}

package oracle.oddc.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.oddc.client.util.LocalizationUtils;

public class FooterPanel extends JPanel
{

  private static final long serialVersionUID = 1L;
  private FormManagerPanel parentPanel;
  
	public FooterPanel(FormManagerPanel parent)
	{
		this.parentPanel = parent;
		this.setLayout(new BorderLayout());

		// leave a space at the bottom
		add(Box.createVerticalStrut(10), BorderLayout.SOUTH);

		// FlowLayout RIGHT for left-to-right locales and LEFT for right-to-left puts the text at
		// the trailing edge; the 20-pixel strut keeps it off that edge.
		JPanel copyrightPanel = new JPanel(new FlowLayout(LocalizationUtils.isLeftToRight() ? FlowLayout.RIGHT : FlowLayout.LEFT, 0, 6));
		copyrightPanel.setOpaque(true);
		JLabel copyrightLabel = new JLabel(ResourceManager.getString("COPYRIGHT"));
		copyrightPanel.add(copyrightLabel);
		copyrightPanel.add(Box.createHorizontalStrut(20));

		JPanel privacyPanel = new JPanel(new FlowLayout(LocalizationUtils.isLeftToRight() ? FlowLayout.RIGHT : FlowLayout.LEFT, 0, 0));
		privacyPanel.setOpaque(true);
		LinkLabel privacyLabel = new LinkLabel(ResourceManager.getString("PRIVACY_STATEMENT"));
		privacyPanel.add(privacyLabel);
		privacyPanel.add(Box.createHorizontalStrut(20));

		add(privacyPanel, BorderLayout.NORTH);
		add(copyrightPanel, BorderLayout.CENTER);

		boolean isWindows = System.getProperty("os.name").toUpperCase().startsWith("WINDOWS");
		// skin Lnf is used only on MS Windows systems. If accessibility is on use default colors
		boolean useAccessibility = isWindows && CaptureStateManager.getClientSettings().isUseAccessibility();

		// On every non-Windows system useAccessibility is false, so the fixed text color is
		// applied there regardless of the accessibility setting.
		if (!useAccessibility)
		{
			// no skin colors at all
		       copyrightLabel.setForeground(new Color(4539717));
		       privacyLabel.setForeground(new Color(4539717));
		}
	}
	
	
}

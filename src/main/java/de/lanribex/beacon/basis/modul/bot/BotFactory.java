package de.lanribex.beacon.basis.modul.bot;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class BotFactory extends AbstractFactoryConfig {

    private String dltokengeturl = "";
    private String projectId = "";
    private String botinitials = "";
    private String avatarUrl = "";

    /**
     * Internal method which allow the App to register the factory
     *
     * @param app reference to the app we need to register for
     */
    public static void register(BeaconCMSApp app) {
        app.addFactory(BotFactory.getModuleType().toString(), new BotFactory());
    }

    /**
     * Build the module from the XML configuration node
     *
     * @param moduleNode XML configuration node
     * @param locale     the default / primary locale/language of the app (de / en)
     * @return initialized module object
     */
    @Override
    public final AbstractModule build(Element moduleNode, String locale) {

        Element botConfig = (Element) moduleNode.getElementsByTagName("botconfig").item(0);

        if(botConfig != null) {
            this.dltokengeturl = botConfig.getAttribute("dltokengeturl");
            this.projectId = botConfig.getAttribute("projectId");
            this.botinitials = botConfig.getAttribute("botinitials");
            this.avatarUrl = botConfig.getAttribute("avatarUrl");
        }

        String title = moduleNode.getAttribute("title_" + locale);
        if (title == null || title.length() < 1) {
            title = moduleNode.getAttribute("title_de");
        }

        return new BotModule(moduleNode.getAttribute("icon"),
                title,
                Integer.valueOf(moduleNode.getAttribute("showInMenu")),
                Integer.valueOf(moduleNode.getAttribute("showInStartPage")),
                this.dltokengeturl,
                this.projectId,
                this.botinitials,
                this.avatarUrl
        );
    }

    /**
     * return type identifier
     *
     * @return the modul class name
     */
    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.bot.BotFactory";
    }

}

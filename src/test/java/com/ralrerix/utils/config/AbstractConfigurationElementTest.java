/*
 * Exercises AbstractConfigurationElement through three small subclasses declared at the bottom.
 * Catalog registers one single child element and one list of children by node name, Items is a
 * bare list of item nodes, and Item keys itself by its id attribute. One XML text feeds both
 * tests, covering typed attribute reads, prototype lookup, duplicate keys, a keyless child and an
 * unregistered tag.
 */
package com.ralrerix.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractConfigurationElementTest {

  /**
   * Two items share id a, b names a as its prototype, the third has no id and text padded with
   * spaces, and the unknown tag has no registration.
   */
  private static final String XML = "<catalog name='c' size='12' on='true'>"
      + "<settings mode='fast'/>"
      + "<item id='a' color='red'>first</item>"
      + "<item id='b' prototype='a'/>"
      + "<item color='blue'> third </item>"
      + "<unknown id='z'/>"
      + "<item id='a' color='green'/>"
      + "</catalog>";

  @Test
  void loadsRegisteredChildrenFromAFile(@TempDir Path folder) throws Exception {
    Path file = folder.resolve("catalog.xml");
    Files.write(file, XML.getBytes(StandardCharsets.UTF_8));

    Catalog catalog = new Catalog();
    // The path after the ABSOLUTE: prefix is an absolute file path.
    catalog.load("ABSOLUTE:" + file);

    assertEquals("c", catalog.getStrAttribute("name"));
    assertEquals(12, catalog.getIntAttribute("size"));
    // A missing attribute yields the given default, here 5.
    assertEquals(5, catalog.getIntAttribute("missing", 5));
    assertTrue(catalog.getBoolAttribute("on"));
    assertEquals("fast", catalog.getElement("settings").getStrAttribute("mode"));

    AbstractConfigurationElement.FilteredList items = catalog.getList("item");
    // There are three items, because the second a replaces the first. The replacement keeps
    // position 0 and the color green, and b and the keyless item follow it.
    assertEquals(3, items.size());
    AbstractConfigurationElement a = catalog.getElement("a");
    assertEquals("green", a.getStrAttribute("color"));
    assertEquals(a, items.get(0));
    // b reads red, the first a's color, not the green of the a that replaced it.
    assertEquals("red", catalog.getElement("b").getStrAttribute("color"));
    assertEquals("blue", items.get(2).getStrAttribute("color"));
    // Node text comes back trimmed.
    assertEquals("third", items.get(2).getNodeValue());
    // The keyless item gets some key other than the two ids.
    assertFalse(items.get(2).getKey().equals("a") || items.get(2).getKey().equals("b"));
    // The unregistered tag is skipped, so its id z is not found.
    assertNull(catalog.getElement("z"));
    // Loading alone leaves the element not dirty.
    assertFalse(catalog.isDirty());
  }

  @Test
  void elementListReadsItsChildNodesAndMissingFilesAreReported() throws Exception {
    Items items = new Items();
    items.initFromXML(javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
        .parse(new org.xml.sax.InputSource(new java.io.StringReader(XML))).getDocumentElement());
    // Given the root, Items picks only its item children, and the duplicate a again replaces the
    // first at index 0.
    assertEquals(3, items.size());
    assertEquals("a", items.getKey(0));
    assertEquals("green", ((Item) items.get("a")).getStrAttribute("color"));
    assertEquals("b", items.getKey(1));

    // A missing file surfaces as ConfigException.
    assertThrows(ConfigException.class, () -> new Catalog().load("ABSOLUTE:/no/such/catalog.xml"));
  }

  /**
   * The registrations in the constructor decide which child tags become elements: settings as one
   * element, item as a list.
   */
  public static class Catalog extends AbstractConfigurationElement {
    public Catalog() {
      setNodeName("catalog");
      registerElement("settings", Item.class);
      registerElementList("item", Item.class);
    }
  }

  public static class Items extends AbstractElementList {
    @Override
    protected Class getListClass() {
      return Item.class;
    }

    @Override
    protected String getListNodeName() {
      return "item";
    }
  }

  public static class Item extends AbstractConfigurationElement {
    @Override
    protected String getKeyAttribute() {
      return "id";
    }
  }
}

/*
 * XStream converter for ModelMap: marshalling writes one child element per entry, named by its
 * key, with the value converted by XStream; unmarshalling reads each child back as its name and
 * text.
 */
package com.prinetia.horn.view.xml;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import org.springframework.ui.ModelMap;

/**
 * 输出ModelMap：每个数据一个节点，节点名为其key
 */
public class PojoMapConverter implements Converter {

	@Override
	public boolean canConvert(Class type) {
		// Exact class match, so ModelMap subclasses are not handled here.
		return ModelMap.class.equals(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
			writer.startNode(String.valueOf(entry.getKey()));
			// A null value yields an empty element.
			if (entry.getValue() != null) {
				context.convertAnother(entry.getValue());
			}
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ModelMap model = new ModelMap();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			// Values come back as strings whatever their original type, and nested content inside
			// an element is not rebuilt.
			model.put(reader.getNodeName(), reader.getValue());
			reader.moveUp();
		}
		return model;
	}
}
